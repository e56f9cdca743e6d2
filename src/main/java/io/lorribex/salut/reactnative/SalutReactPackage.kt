/*
 * Registers two native modules with React Native: getModule builds a module for a requested name,
 * and the info provider reports the same two names with their class names. Both places must list
 * the same strings, because React learns from the map which names exist and then asks getModule to
 * build them; any other name gets null.
 */
package io.lorribex.salut.reactnative

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import io.lorribex.salut.reactnative.module.RNContextProviderModule
import io.lorribex.salut.reactnative.module.RNPerformanceStorageModule

class SalutReactPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? = when (name) {
    "RNContextProvider" -> RNContextProviderModule(reactContext)
    "RNPerformanceStorage" -> RNPerformanceStorageModule(reactContext)
    else -> null
  }

  /**
   * The lambda builds a fresh map on each call instead of caching one.
   */
  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider {
    buildModuleInfoMap()
  }

  companion object {
    private fun buildModuleInfoMap(): Map<String, ReactModuleInfo> {
      val contextProviderClassName = RNContextProviderModule::class.java.name
      val storageClassName = RNPerformanceStorageModule::class.java.name
      // The final true flag marks each module as a TurboModule.
      return mapOf(
        "RNContextProvider" to ReactModuleInfo("RNContextProvider", contextProviderClassName, false, false, false, true),
        "RNPerformanceStorage" to ReactModuleInfo("RNPerformanceStorage", storageClassName, false, false, false, true),
      )
    }
  }
}
