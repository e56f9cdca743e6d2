package trampoline

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/** A screenless activity that opens the target of a tap and lets its subclass finish. */
open class BaseTrampolineActivity : Activity() {

  /** Opens [uri] (a link, or the app itself when there is none) in a new task with [extras]. */
  protected fun launchTarget(uri: Uri?, extras: Bundle?) {
    val target = if (uri != null && uri.toString().isNotEmpty()) {
      Intent(Intent.ACTION_VIEW, uri)
    } else {
      packageManager.getLaunchIntentForPackage(packageName) ?: return
    }
    extras?.let { target.putExtras(it) }
    target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    runCatching { startActivity(target) }
  }
}
