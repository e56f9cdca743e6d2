/*
 * An abstract React Native module base exposed to JavaScript under the name RNContextProvider, and
 * it exports only constants. getConstants is final and returns whatever the subclass builds in
 * getTypedExportedConstants.
 */
package io.lorribex.salut.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;
import java.util.Map;

/** The module's codegen spec: constants only. */
public abstract class NativeRNContextProviderSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RNContextProvider";

  public NativeRNContextProviderSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Subclasses build the constants map, and getConstants returns it unchanged.
   */
  protected abstract Map<String, Object> getTypedExportedConstants();

  @Override
  public final Map<String, Object> getConstants() {
    return getTypedExportedConstants();
  }
}
