/*
 * Runs the push library under Robolectric. Each test sends a RECEIVE broadcast carrying a JSON
 * payload, idles the main looper, and drains the background executor. It then checks notifications
 * on the shadow NotificationManager and the events captured by a local AnalyticsServer. setUp
 * points the analytics.endpoint system property at that server, serves images from a temporary
 * folder that already holds a 16x16 a.png, grants notification permission and puts the app in the
 * background. tearDown closes both servers and Glide. Assertions only hold after push, then drain,
 * have run.
 */
package ai.lorribex.rnpushnotification

import ai.lorribex.rnpushnotification.activity.NotificationTrampolineActivity
import ai.lorribex.rnpushnotification.activity.ShortcutTrampolineActivity
import ai.lorribex.rnpushnotification.notification.NotificationData
import analytics.MixpanelTracker
import analytics.NotificationAnalytics
import android.Manifest
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import com.bumptech.glide.Glide
import com.facebook.react.bridge.ReactApplicationContext
import executor.BackgroundExecutor
import io.lorribex.salut.R
import model.NotificationEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AnalyticsServer
import server.ImageServer
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** Pushes arrive as Android delivers them: a RECEIVE broadcast to the receiver declared in the manifest. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
  companion object {
    /** The extra that NotificationData reads the payload from, and the notifications' tag. */
    const val KEY = "wrtn"
  }

  @get:Rule val folder = TemporaryFolder()
  private val app = RuntimeEnvironment.getApplication()
  private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
  private lateinit var analytics: AnalyticsServer
  private lateinit var images: ImageServer

  @Before fun setUp() {
    analytics = AnalyticsServer()
    images = ImageServer(folder.root)
    ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", File(folder.root, "a.png"))
    System.setProperty("analytics.endpoint", analytics.url())
    // Sets MixpanelTracker's private static instance field to null by reflection before each test,
    // so a tracker held over from an earlier test is dropped.
    MixpanelTracker::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    // POST_NOTIFICATIONS is the runtime permission Android 13 and later require for posting
    // notifications.
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    // Every test starts with the app in the background; only
    // silentPushPostsNothingAndForegroundPushReachesJs switches it to the foreground.
    foreground(false)
  }

  @After fun tearDown() {
    analytics.close()
    images.close()
    Glide.tearDown()
  }

  private fun foreground(yes: Boolean) {
    // Replaces the running process list with one entry for this app's package and pid, so its
    // importance reads FOREGROUND or CACHED as asked.
    val info = RunningAppProcessInfo(app.packageName, Process.myPid(), null)
    info.importance = if (yes) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
    shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(info))
  }

  /**
   * Builds the push JSON with the given notification id and an aos object. sent_time 1700000000000
   * ms is 2023-11-14T22:13:20 in UTC, the value asserted later.
   */
  private fun payload(id: String, aos: String = """{"title":"Hi","body":"Hello"}""") =
    """{"mp_project_token":"tok","notification_id":"$id","user_id":"u1","sent_time":1700000000000,"aos":$aos}"""

  private fun push(json: String, key: String = KEY) {
    // setPackage limits the RECEIVE broadcast to this app's receivers. key is KEY for a normal
    // push; a test passes KEY plus _silent for a silent one.
    app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName).putExtra(key, json))
    // Robolectric delivers the broadcast on the main looper, so idling it runs onReceive before
    // drain waits for background work.
    shadowOf(Looper.getMainLooper()).idle()
    drain()
  }

  // Each round waits for what the rounds before it queued (the receiver queues tracking, tracking its flush).
  private fun drain() = repeat(3) {
    val done = CountDownLatch(1)
    BackgroundExecutor.execute { done.countDown() }
    // Fails the test if the executor has not reached this marker task within 30 seconds.
    assertTrue(done.await(30, TimeUnit.SECONDS))
  }

  /**
   * Each captured event as its name and notification id, such as receive_notification:n1.
   */
  private fun events() = analytics.events.map {
    it.getString("event") + ":" + it.getJSONObject("properties").getString("notification_id")
  }

  /**
   * Notifications are posted under tag KEY with the id's hashCode, so n1 is looked up as 110 * 31
   * + 49 = 3459.
   */
  private fun posted(id: String): Notification = notifications.getNotification(KEY, id.hashCode())

  @Test fun pushIsPostedWithItsContentAndTracked() {
    push(payload("n1", """{"title":"Hi","body":"Hello","icon_color_filter":"#FF0000"}"""))

    val n = posted("n1")
    // The channel id is KEY followed by _default_notification_channel_id.
    assertEquals("${KEY}_default_notification_channel_id", n.channelId)
    assertEquals(R.mipmap.ic_launcher, n.smallIcon.resId)
    // #FF0000 becomes the opaque ARGB red 0xFFFF0000.
    assertEquals(0xFFFF0000.toInt(), n.color)
    assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
    assertTrue(shadowOf(app).registeredReceivers.any { shadowOf(it.broadcastReceiver).wentAsync() }) // held until handled
    // A shown push is tracked twice: receive first, then show.
    assertEquals(listOf("receive_notification:n1", "show_notification:n1"), events())
    val properties = analytics.events[1].getJSONObject("properties")
    assertEquals("tok", properties.getString("token"))
    assertEquals("u1", properties.getString("distinct_id"))
    assertEquals("2023-11-14T22:13:20", properties.getString("sent_time"))
    assertEquals(false, properties.getBoolean("silent"))
  }

  @Test fun silentPushPostsNothingAndForegroundPushReachesJs() {
    foreground(true)
    val toJs = mutableListOf<Any?>()
    val module = RNPushNotificationModule(ReactApplicationContext(app)) // held: it keeps itself weakly
    module.setEventEmitterCallback { toJs.addAll(it) }

    // The _silent key makes this push silent.
    push(payload("s1"), key = "${KEY}_silent")
    push(payload("f1"))

    // Neither push posts: s1 because it is silent, f1 because the app is in the foreground.
    assertTrue(notifications.allNotifications.isEmpty())
    // Each push reaches JS as the event name followed by the raw payload string, in push order.
    assertEquals(listOf("onPushNotificationDataReceived", payload("s1"), "onPushNotificationDataReceived", payload("f1")), toJs)
    // Only receive events are tracked, with no show event for either push.
    assertEquals(listOf("receive_notification:s1", "receive_notification:f1"), events())
    assertEquals(true, analytics.events[0].getJSONObject("properties").getBoolean("silent"))
  }

  @Test fun imagesAreDownloadedOnceIntoTheCacheAndShown() {
    // The 8x8 copy lives in subfolder b, while setUp's 16x16 a.png sits at the root.
    ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", File(folder.newFolder("b"), "a.png"))
    val url = images.url() + "/a.png"
    push(payload("p1", """{"title":"Hi","body":"Hello","large_image_url":"$url"}"""))
    // m1 reuses p1's large image URL. It adds a sender whose image is b/a.png and whose link
    // becomes the shortcut's intent data.
    push(payload("m1", """{"title":"Group","body":"Hey","large_image_url":"$url",
      "sender":{"id":"c7","name":"Mia","image_url":"${images.url()}/b/a.png","image_corners_radius":20,"link":"salut://chat/7"}}"""))

    // Width 16 shows the picture came from the root a.png, not the 8x8 copy.
    assertEquals(16, posted("p1").extras.getParcelable(Notification.EXTRA_PICTURE, android.graphics.Bitmap::class.java)!!.width)
    // /a.png was requested once although both pushes name it, and the cache folder holds one file
    // per distinct URL.
    assertEquals(listOf("/a.png", "/b/a.png"), images.requests)
    assertEquals(2, File(app.cacheDir, "notification_images").list()!!.size)
    val m = posted("m1")
    // A push with a sender is posted in MessagingStyle and tied to a shortcut whose id is the
    // sender id.
    assertEquals("android.app.Notification\$MessagingStyle", m.extras.getString(Notification.EXTRA_TEMPLATE))
    assertEquals("c7", m.shortcutId)
    val shortcut = app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.single()
    assertEquals("Mia", shortcut.shortLabel.toString())
    assertEquals(Uri.parse("salut://chat/7"), shortcut.intent!!.data)
  }

  @Test fun tapOpensTheLinkAndTracksClickAndShortcutForwards() {
    push(payload("n1", """{"title":"Hi","body":"Hello","link":"salut://chat/1"}"""))
    // savedIntent is the Intent wrapped by the notification's content PendingIntent, which is what
    // a tap would launch.
    val tap = shadowOf(posted("n1").contentIntent).savedIntent

    // create() runs onCreate, where the trampoline starts the link's activity and finishes itself.
    val trampoline = Robolectric.buildActivity(NotificationTrampolineActivity::class.java, tap).create().get()
    val opened = shadowOf(trampoline).nextStartedActivity
    // Lets the click event be tracked and posted before events() is read.
    drain()

    assertEquals(Intent.ACTION_VIEW, opened.action)
    assertEquals(Uri.parse("salut://chat/1"), opened.data)
    // The opened activity receives the whole payload under KEY.
    assertEquals(payload("n1", """{"title":"Hi","body":"Hello","link":"salut://chat/1"}"""), opened.getStringExtra(KEY))
    assertTrue(trampoline.isFinishing)
    assertEquals("click_notification:n1", events().last())

    // A shortcut intent with data and an extra is forwarded with both kept.
    val shortcut = ShortcutTrampolineActivity.createIntent(app).setData(Uri.parse("salut://chat/7")).putExtra("k", "v")
    val forwarded = shadowOf(Robolectric.buildActivity(ShortcutTrampolineActivity::class.java, shortcut).create().get()).nextStartedActivity
    assertEquals(Uri.parse("salut://chat/7"), forwarded.data)
    assertEquals("v", forwarded.getStringExtra("k"))
  }

  @Test fun dismissTracksTheNotificationThatWasDismissed() {
    // Two pushes, so the check proves n1's delete intent reports n1 rather than the latest push.
    push(payload("n1"))
    push(payload("n2"))

    posted("n1").deleteIntent.send()
    // send() queues the delete broadcast; idling the main looper delivers it.
    shadowOf(Looper.getMainLooper()).idle()
    drain()

    assertEquals("dismiss_notification:n1", events().last())
  }

  @Test fun eventsArePostedInChunksOfTenOnceEachAndKeptWhenThePostFails() {
    // A server closed at once yields a URL nothing listens on, so every post in the first phase
    // fails.
    val down = AnalyticsServer().apply { close() }
    System.setProperty("analytics.endpoint", down.url())
    val data = NotificationData.parse(Intent().putExtra(KEY, payload("n1")))!!
    // 25 receive events are tracked while posts fail; they must stay queued.
    repeat(25) { NotificationAnalytics.trackNotification(data, app, NotificationEvent.RECEIVE) }
    drain()

    System.setProperty("analytics.endpoint", analytics.url())
    // Two flushes against the working server. The batches asserted below show the 25 events split
    // into chunks of 10, 10 and 5.
    MixpanelTracker.getInstance(app).flush()
    MixpanelTracker.getInstance(app).flush()

    assertEquals(listOf(10, 10, 5), analytics.batches)
    // There are 25 distinct $insert_id values and the batches total 25, so each tracked event was
    // posted exactly once.
    assertEquals(25, analytics.events.map { it.getJSONObject("properties").getString("\$insert_id") }.toSet().size)
  }
}
