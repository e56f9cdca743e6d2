/*
 * Invisible activity for launcher shortcuts. createIntent builds a VIEW intent, and onCreate
 * forwards the intent's data URI and extras to launchTarget, then finishes without showing any UI.
 */
package ai.lorribex.rnpushnotification.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import trampoline.BaseTrampolineActivity

class ShortcutTrampolineActivity : BaseTrampolineActivity() {

  companion object {
    fun createIntent(context: Context): Intent {
      return Intent(context, ShortcutTrampolineActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        action = Intent.ACTION_VIEW
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    launchTarget(intent.data, intent.extras)
    finish()
  }
}
