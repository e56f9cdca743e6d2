/*
 * An abstract React Native module registered as RNPerformanceStorage, whose @ReactMethod methods
 * are callable from JavaScript. Each takes a store name, often a key, and a Promise, and returns
 * void. Every result or error must therefore reach JavaScript by resolving or rejecting that
 * promise.
 */
package io.lorribex.salut.reactnative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/** The module's codegen spec: a key-value store per store name, each call answered through its promise. */
public abstract class NativeRNPerformanceStorageSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RNPerformanceStorage";

  public NativeRNPerformanceStorageSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getValue(String name, String key, String defaultValue, Promise promise);

  @ReactMethod
  public abstract void getAll(String name, Promise promise);

  @ReactMethod
  public abstract void exists(String name, String key, Promise promise);

  @ReactMethod
  public abstract void getKeys(String name, Promise promise);

  @ReactMethod
  public abstract void putValue(String name, String key, String value, Promise promise);

  @ReactMethod
  public abstract void removeValue(String name, String key, Promise promise);
}
