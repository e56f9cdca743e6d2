package com.bribelix

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class BackgroundTaskManagerModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return NAME
  }

  // This module provides a no-op implementation
  @ReactMethod
  fun beginBackgroundTask(id: String) {
    // No-op on Android
  }

  /**
   * Takes no id, so nothing pairs it with a particular beginBackgroundTask call.
   */
  @ReactMethod
  fun endBackgroundTask() {
    // No-op on Android
  }

  companion object {
    /**
     * JavaScript finds this module by this name, so renaming it breaks callers.
     */
    const val NAME = "BackgroundTaskManager"
  }
}
