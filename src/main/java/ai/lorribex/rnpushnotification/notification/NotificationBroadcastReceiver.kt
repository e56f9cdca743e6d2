/*
 * Handles push and dismiss broadcasts off the main thread. onReceive hands the intent to the
 * background executor, handleIntent parses the payload and branches on the action, and
 * showNotification posts the built notification. A recognised action with a parseable payload
 * records analytics: dismiss, receive, and show only when posting succeeds. While the app is in
 * the foreground, the raw payload is also forwarded to JavaScript through the module's static
 * dispatcher.
 */
package ai.lorribex.rnpushnotification.notification

import ai.lorribex.rnpushnotification.RNPushNotificationModule

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import analytics.NotificationAnalytics

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import app.media.AppVisibility

import app.notification.NotificationBuilder

import executor.BackgroundExecutor

import model.NotificationEvent

class NotificationBroadcastReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent?) {
    // A null intent returns before goAsync is called, so no pending result is left open.
    val nonNullIntent = intent ?: return
    // Handling runs on the background executor, so onReceive returns before it completes; goAsync
    // keeps the broadcast, and so the process, alive until it finishes.
    val pendingResult = goAsync()
    BackgroundExecutor.execute {
      try {
        handleSafely(this, context, nonNullIntent)
      } finally {
        pendingResult?.finish()
      }
    }
  }

  companion object {
    private fun handleSafely(
      receiver: NotificationBroadcastReceiver,
      context: Context,
      intent: Intent,
    ) {
      // Catching Throwable keeps a handling failure from escaping the executor task, and the
      // finally in onReceive still finishes the broadcast.
      try {
        receiver.handleIntent(context, intent)
      } catch (e: Throwable) {
        // Failures while handling the broadcast are ignored.
      }
    }
  }

  private fun handleIntent(context: Context, intent: Intent) {
    // Extras are needed both for parsing and for building the notification; intents without
    // extras, or whose payload fails to parse, are ignored.
    val extras = intent.extras ?: return
    val notificationData = NotificationData.parse(intent) ?: return

    // Any action other than these two falls through and does nothing.
    when (intent.action) {
      "ai.lorribex.rnpushnotification.NOTIFICATION_DISMISS" -> {
        NotificationAnalytics.trackNotification(
          notificationData,
          context,
          NotificationEvent.DISMISS,
        )
      }

      "com.google.android.c2dm.intent.RECEIVE" -> {
        // Foreground state is read once, so the dispatch and the show decision below use the same
        // value.
        val isAppForeground = AppVisibility.isAppInForeground()

        NotificationAnalytics.trackNotification(
          data = notificationData,
          context = context,
          event = NotificationEvent.RECEIVE,
        )

        if (isAppForeground) {
          val payload = NotificationData.getPayloadString(intent)
          RNPushNotificationModule.dispatchPushData(payload)
        }

        // Example: a non-silent payload with show_in_foreground false is shown only in the
        // background, and with it true in both states. A silent payload is never shown, yet it is
        // still tracked and, in the foreground, dispatched.
        val shouldShowNotification =
          notificationData.isNotSilent && (!isAppForeground || notificationData.showInForeground)
        if (shouldShowNotification) {
          showNotification(
            context = context,
            extras = extras,
            notificationData = notificationData,
          )
        }
      }
    }
  }

  private fun showNotification(
    context: Context,
    extras: Bundle,
    notificationData: NotificationData,
  ) {
    // Without the POST_NOTIFICATIONS grant nothing is posted and no SHOW event is recorded.
    val permissionGranted = ContextCompat.checkSelfPermission(
      context,
      Manifest.permission.POST_NOTIFICATIONS,
    ) == PackageManager.PERMISSION_GRANTED

    if (permissionGranted) {
      // runCatching swallows build or notify failures; SHOW is tracked only after notify returns.
      runCatching {
        val notification = NotificationBuilder.buildNotification(
          context = context,
          extras = extras,
          notifData = notificationData,
        )
        // The tag plus the hash of the notification ID identify the posted notification, so a
        // repeated ID replaces the earlier one.
        NotificationManagerCompat.from(context)
          .notify("wrtn", notificationData.notificationId.hashCode(), notification)
        NotificationAnalytics.trackNotification(
          notificationData,
          context,
          NotificationEvent.SHOW,
        )
      }
    }
  }
}
