/*
 * Registers the module with React Native. getModule builds the module only when asked for its own
 * name and returns null for any other name. The info provider declares it as a lazily created
 * TurboModule that cannot replace an existing module of the same name.
 */
package ai.lorribex.rnpushnotification

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class RNPushNotificationPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    return if (name == RNPushNotificationModule.NAME) {
      RNPushNotificationModule(reactContext)
    } else {
      null
    }
  }

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    return ReactModuleInfoProvider {
      mapOf(
        RNPushNotificationModule.NAME to ReactModuleInfo(
          RNPushNotificationModule.NAME,
          RNPushNotificationModule.NAME,
          false, // canOverrideExistingModule
          false, // needsEagerInit
          false, // isCxxModule
          true, // isTurboModule
        )
      )
    }
  }
}
