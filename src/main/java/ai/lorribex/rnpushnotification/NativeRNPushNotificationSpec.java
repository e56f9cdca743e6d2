/*
 * Base class for the RNPushNotification native module. It gives subclasses the name that JS looks
 * the module up by, and a protected helper that sends a string to JS as the
 * onPushNotificationDataReceived event.
 */
package ai.lorribex.rnpushnotification;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/** The module's codegen spec: its name and the event that it emits to JS. */
public abstract class NativeRNPushNotificationSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RNPushNotification";

  public NativeRNPushNotificationSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  protected final void emitOnPushNotificationDataReceived(String value) {
    // With no emitter callback set, the value is dropped rather than queued.
    if (mEventEmitterCallback != null) {
      mEventEmitterCallback.invoke("onPushNotificationDataReceived", value);
    }
  }
}
