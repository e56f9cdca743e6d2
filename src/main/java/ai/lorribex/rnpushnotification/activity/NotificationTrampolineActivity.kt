/*
 * Invisible activity opened when a notification is tapped. It parses the payload from its launch
 * intent, hands the payload's link and the intent extras to the base class's launchTarget, records
 * a click event and finishes at once.
 */
package ai.lorribex.rnpushnotification.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import analytics.NotificationAnalytics

import trampoline.BaseTrampolineActivity

import model.NotificationEvent

import ai.lorribex.rnpushnotification.notification.NotificationData

class NotificationTrampolineActivity : BaseTrampolineActivity() {

  companion object {
    fun createIntent(context: Context): Intent {
      return Intent(context, NotificationTrampolineActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    handleClickIntent()
    finish()
  }

  private fun handleClickIntent() {
    // An intent without a parseable payload only finishes, with no launch and no tracking; a
    // payload without a link passes a null target URI.
    val notificationData = NotificationData.parse(intent) ?: return
    val targetUri = notificationData.link?.let { Uri.parse(it) }

    launchTarget(targetUri, intent.extras)
    NotificationAnalytics.trackNotification(
      notificationData,
      this,
      NotificationEvent.CLICK,
    )
  }
}
