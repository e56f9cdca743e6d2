/*
 * Turns a NotificationData and an extras Bundle into a finished Notification by running a fixed
 * series of private steps over one NotificationCompat.Builder inside buildNotification. The
 * channel is ensured first so the builder has a channel id. Priority, visibility, icons, texts and
 * the tap and dismiss PendingIntents follow, and both intents carry the same extras. Styles are
 * applied in the order big text, big picture, messaging, and each one that applies replaces the
 * one before. Each image URL is loaded to a bitmap during the build, and a URL whose bitmap comes
 * back null is skipped.
 */
package app.notification

import ai.lorribex.rnpushnotification.activity.NotificationTrampolineActivity
import ai.lorribex.rnpushnotification.activity.ShortcutTrampolineActivity
import ai.lorribex.rnpushnotification.notification.NotificationBroadcastReceiver
import ai.lorribex.rnpushnotification.notification.NotificationData
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import app.media.loadBitmap
import app.media.resolveImageUri
import app.media.roundCorners
import app.media.toIcon
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat

/**
 * Builds a [Notification] from the extracted [NotificationData], applying every style extra
 * (channel routing, big picture/text, messaging persona, shortcuts...) to an AndroidX builder.
 */
internal object NotificationBuilder {

    private const val DEFAULT_CHANNEL_ID = "wrtn_default_notification_channel_id"

    /**
     * On API 26 and above this creates the channel on the first call, and later calls find it
     * already there. Below 26 nothing is created and only the id is returned, which
     * NotificationCompat ignores on those versions.
     */
    private fun ensureDefaultChannel(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (nm.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                nm.createNotificationChannel(
                    NotificationChannel(
                        DEFAULT_CHANNEL_ID,
                        "default",
                        NotificationManager.IMPORTANCE_DEFAULT,
                    ),
                )
            }
        }
        return DEFAULT_CHANNEL_ID
    }

    /**
     * Supplies the icon that replaces the large icon while the big-picture notification is
     * expanded. It is read from largeThumbnailImageUrl, not largeImageUrl.
     */
    private fun attachLargeIcon(
        context: Context,
        style: NotificationCompat.BigPictureStyle,
        notifData: NotificationData,
    ) {
        notifData.largeThumbnailImageUrl?.let { url ->
            context.loadBitmap(url)?.let { style.bigLargeIcon(it) }
        }
    }

    private fun attachBigPicture(
        context: Context,
        style: NotificationCompat.BigPictureStyle,
        notifData: NotificationData,
    ) {
        notifData.largeImageUrl?.let { url ->
            context.loadBitmap(url)?.let { style.bigPicture(it) }
        }
    }

    /**
     * Runs only when largeImageUrl is non-empty. The expanded icon and the picture load
     * independently, so either one may be absent while the style is still set.
     */
    private fun applyPictureStyle(
        context: Context,
        builder: NotificationCompat.Builder,
        notifData: NotificationData,
    ) {
        val imageUrl = notifData.largeImageUrl
        if (imageUrl.isNullOrEmpty()) return
        val style = NotificationCompat.BigPictureStyle()
        attachLargeIcon(context, style, notifData)
        attachBigPicture(context, style, notifData)
        builder.setStyle(style)
    }

    private fun setContentIntent(context: Context, builder: NotificationCompat.Builder, extras: Bundle) {
        val intent = NotificationTrampolineActivity.createIntent(context).apply { putExtras(extras) }
        // The current time is used as the request code so that each notification gets its own tap
        // PendingIntent, because PendingIntent matching ignores extras. FLAG_ONE_SHOT limits it to
        // firing once.
        builder.setContentIntent(
            PendingIntent.getActivity(
                context,
                System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
            ),
        )
    }

    private fun setContentText(builder: NotificationCompat.Builder, notifData: NotificationData) {
        notifData.body?.let { builder.setContentText(it) }
    }

    private fun setContentTitle(builder: NotificationCompat.Builder, notifData: NotificationData) {
        notifData.title?.let { builder.setContentTitle(it) }
    }

    private fun setDeleteIntent(context: Context, builder: NotificationCompat.Builder, extras: Bundle) {
        val intent = Intent(context, NotificationBroadcastReceiver::class.java).apply {
            action = "ai.lorribex.rnpushnotification.NOTIFICATION_DISMISS"
            putExtras(extras)
        }
        // The request code is derived from the payload string read back from this intent.
        // Dismissals with equal payloads therefore share one PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the newer extras.
        builder.setDeleteIntent(
            PendingIntent.getBroadcast(
                context,
                NotificationData.getPayloadString(intent).hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            ),
        )
    }

    /**
     * Applies only when a sender is present. It builds a conversation layout and publishes the
     * sender as a long-lived dynamic shortcut.
     */
    private fun applyMessagingStyle(
        context: Context,
        builder: NotificationCompat.Builder,
        notifData: NotificationData,
    ) {
        val senderData = notifData.sender ?: return
        // The sender avatar is rounded by imageCornersRadius and reused as both the Person icon
        // and the shortcut icon. It is null when the image does not load.
        val largeIcon = context.loadBitmap(senderData.imageUrl)
            ?.roundCorners(senderData.imageCornersRadius.toFloat())
            ?.toIcon()
        val user: Person = Person.Builder()
            .setName(senderData.name)
            .setIcon(largeIcon)
            .setBot(true)
            .build()
        val style = NotificationCompat.MessagingStyle(user)
        // The second participant is named after the notification title, and the thumbnail, when it
        // loads, becomes its icon.
        val groupUserBuilder = Person.Builder().setName(notifData.title)
        val thumbnailImageUrl = notifData.thumbnailImageUrl
        if (!thumbnailImageUrl.isNullOrEmpty()) {
            val thumbnailIcon = context.loadBitmap(thumbnailImageUrl)
                ?.roundCorners(senderData.thumbnailCornersRadius.toFloat())
                ?.toIcon()
            // Group conversation is switched on only when the thumbnail actually loaded, so a
            // thumbnail that fails to load leaves a one-to-one layout.
            if (thumbnailIcon != null) {
                groupUserBuilder.setIcon(thumbnailIcon)
                style.setGroupConversation(true)
            }
        }
        val groupUser = groupUserBuilder.build()
        val largeImageUrl = notifData.largeImageUrl
        // The attachment is added before the body message, so it is listed above the text. Its
        // data is tagged with the "image/" type and the resolved URI.
        if (!largeImageUrl.isNullOrEmpty()) {
            val message = NotificationCompat.MessagingStyle.Message(
                "[attachment]",
                System.currentTimeMillis(),
                groupUser,
            )
            message.setData("image/", context.resolveImageUri(largeImageUrl))
            style.addMessage(message)
        }
        // The body message is always added, even when body is null, and it is sent by the same
        // title-named participant.
        style.addMessage(NotificationCompat.MessagingStyle.Message(notifData.body, System.currentTimeMillis(), groupUser))
        // setBuilder installs this style on the builder, replacing any big-text or big-picture
        // style set earlier.
        style.setBuilder(builder)
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
        try {
            val intent = ShortcutTrampolineActivity.createIntent(context)
                .setData(senderData.link?.let { Uri.parse(it) })
            // The shortcut id is the sender id, so repeated notifications from one sender
            // republish the same shortcut. Its intent carries the sender link as data, or no data
            // when link is null.
            val shortcutInfoCompat = ShortcutInfoCompat.Builder(context, senderData.id)
                .setIcon(largeIcon)
                .setShortLabel(senderData.name)
                .setIntent(intent)
                .setLongLived()
                .build()
            ShortcutManagerCompat.pushDynamicShortcut(context, shortcutInfoCompat)
            // This line is reached only after pushDynamicShortcut returned, so a shortcut that
            // failed to publish never has its id set here.
            builder.setShortcutId(shortcutInfoCompat.id)
        } catch (e: Exception) {
            // 숏컷 등록 실패는 알림 발송을 막지 않음
        }
    }

    private fun setDefaultPriority(builder: NotificationCompat.Builder) {
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
    }

    private fun applySmallIconAndColor(
        context: Context,
        builder: NotificationCompat.Builder,
        notifData: NotificationData,
    ) {
        // The small icon is the app's own icon resource, read from its ApplicationInfo.
        val appInfo = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA,
        )
        builder.setSmallIcon(appInfo.icon)
        // For example, "#FF0000" parses to 0xFFFF0000 and becomes the accent color. Any string
        // parseColor rejects throws, and the default color stays.
        if (!notifData.iconColorFilter.isNullOrEmpty()) {
            try {
                builder.setColor(Color.parseColor(notifData.iconColorFilter))
            } catch (e: Exception) {
                // malformed color — small icon 색은 그대로 표시
            }
        }
    }

    /**
     * Shows the full body when the notification is expanded. A picture or messaging style applied
     * later replaces this one.
     */
    private fun applyBigTextStyle(builder: NotificationCompat.Builder, notifData: NotificationData) {
        notifData.body?.let {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(it))
        }
    }

    private fun applyLargeIcon(
        context: Context,
        builder: NotificationCompat.Builder,
        notifData: NotificationData,
    ) {
        // The thumbnail serves as the collapsed large icon. Once it loads, the launcher badge is
        // told to use the large icon.
        notifData.thumbnailImageUrl?.let { url ->
            context.loadBitmap(url)?.let { icon ->
                builder.setLargeIcon(icon)
                builder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
            }
        }
    }

    /**
     * Lets the full content show on the lock screen.
     */
    private fun setPublicVisibility(builder: NotificationCompat.Builder) {
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    }

    /**
     * [notifData] 로부터 최종 [Notification] 을 조립한다. 채널 보장부터 스타일 적용, 빌드까지.
     */
    fun buildNotification(
        context: Context,
        extras: Bundle,
        notifData: NotificationData,
    ): Notification {
        val channelId = ensureDefaultChannel(context)
        val builder = NotificationCompat.Builder(context, channelId)
        // Auto-cancel removes the notification once its content intent is tapped.
        builder.setAutoCancel(true)
        setDefaultPriority(builder)
        setPublicVisibility(builder)
        applySmallIconAndColor(context, builder, notifData)
        applyLargeIcon(context, builder, notifData)
        setContentTitle(builder, notifData)
        setContentText(builder, notifData)
        applyBigTextStyle(builder, notifData)
        setContentIntent(context, builder, extras)
        setDeleteIntent(context, builder, extras)
        // These two calls must stay last among the style setters, because each one replaces
        // whatever style was set before it.
        applyPictureStyle(context, builder, notifData)
        applyMessagingStyle(context, builder, notifData)
        return builder.build()
    }
}
