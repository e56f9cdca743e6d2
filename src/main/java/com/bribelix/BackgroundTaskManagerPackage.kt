/*
 * Registers one native module with React Native. getModule builds a new instance only for that
 * module's name, and the info provider describes the module under the same name.
 */
package com.bribelix

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/** Serves BackgroundTaskManagerModule, a legacy (not Turbo) module. */
class BackgroundTaskManagerPackage : BaseReactPackage() {
  /**
   * Any other name gets null.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == BackgroundTaskManagerModule.NAME) BackgroundTaskManagerModule(reactContext) else null

  /**
   * The map key and the info's name must match the name that getModule accepts.
   */
  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf(
      BackgroundTaskManagerModule.NAME to ReactModuleInfo(
        BackgroundTaskManagerModule.NAME,
        BackgroundTaskManagerModule::class.java.name,
        false, false, false, false,
      )
    )
  }
}
