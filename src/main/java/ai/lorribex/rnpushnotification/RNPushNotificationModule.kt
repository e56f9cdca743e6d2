/*
 * Keeps a weak reference to the most recently constructed module, so that native code outside
 * React can push notification payload JSON to JavaScript through the module's emitter.
 */
package ai.lorribex.rnpushnotification

import com.facebook.react.bridge.ReactApplicationContext

import java.lang.ref.WeakReference

class RNPushNotificationModule(reactContext: ReactApplicationContext) :
  NativeRNPushNotificationSpec(reactContext) {

  override fun getName(): String {
    return NAME
  }

  init {
    _instance = WeakReference(this)
  }

  companion object {
    const val NAME = "RNPushNotification"

    private var _instance: WeakReference<RNPushNotificationModule>? = null

    fun dispatchPushData(dataJson: String?) {
      // Returns quietly when no module has been created yet or it has been garbage-collected; a
      // null payload is also dropped.
      val instance = _instance?.get() ?: return
      dataJson?.let {
        instance.emitOnPushNotificationDataReceived(it)
      }
    }
  }
}
