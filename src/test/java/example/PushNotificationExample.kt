package example

import android.Manifest
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.Process
import executor.BackgroundExecutor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AnalyticsServer
import server.ImageServer
import java.awt.image.BufferedImage
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * A push as Android delivers it: the RECEIVE broadcast with the payload from -Dpush ({images} becomes the
 * image server's address, which serves a.png), under the extra that NotificationData reads (its silent form with -Dsilent=true).
 * Prints the notification that was posted and the events that reached the analytics stand-in.
 * mvn -q test -Dtest=PushNotificationExample -Dpush='{"mp_project_token":"tok","notification_id":"n1","user_id":"u1","aos":{"title":"Hi","body":"Hello","large_image_url":"{images}/a.png"}}'
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationExample {
  @Test fun run() {
    val app = RuntimeEnvironment.getApplication()
    val folder = Files.createTempDirectory("images").toFile()
    ImageIO.write(BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", folder.resolve("a.png"))
    AnalyticsServer().use { analytics ->
      ImageServer(folder).use { images ->
        System.setProperty("analytics.endpoint", analytics.url())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The app is in the background, as when a push arrives while it is closed.
        val process = ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null)
          .apply { importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
        val payload = System.getProperty("push", """{"mp_project_token":"tok","notification_id":"n1","user_id":"u1","aos":{"title":"Hi","body":"Hello"}}""")
          .replace("{images}", images.url())
        val key = if (System.getProperty("silent") == "true") "${ai.lorribex.rnpushnotification.PushNotificationTest.KEY}_silent" else ai.lorribex.rnpushnotification.PushNotificationTest.KEY
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName).putExtra(key, payload))
        shadowOf(Looper.getMainLooper()).idle()
        repeat(3) { CountDownLatch(1).also { done -> BackgroundExecutor.execute { done.countDown() } }.await(60, TimeUnit.SECONDS) }

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        println("notifications posted: ${posted.size}")
        for (n in posted) {
          val picture = n.extras.getParcelable(Notification.EXTRA_PICTURE, android.graphics.Bitmap::class.java)
          println("channel=${n.channelId} title=${n.extras.getCharSequence(Notification.EXTRA_TITLE)} " +
            "text=${n.extras.getCharSequence(Notification.EXTRA_TEXT)} style=${n.extras.getString(Notification.EXTRA_TEMPLATE)} " +
            "picture=${picture?.let { "${it.width}x${it.height}" }} shortcut=${n.shortcutId} color=#${Integer.toHexString(n.color)} " +
            "contentIntent=${n.contentIntent != null} deleteIntent=${n.deleteIntent != null}")
        }
        println("image requests: ${images.requests}")
        println("analytics events: ${analytics.events}")
      }
    }
  }
}
