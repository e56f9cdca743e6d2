/*
 * Exports one map of app and device facts to JavaScript as module constants.
 * getTypedExportedConstants fills a single map from the application context, first through
 * buildAppInfo and then through buildDeviceInfo. The values are strings, except carrier, whose
 * type comes from DeviceInfo.carrierName.
 */
package io.lorribex.salut.reactnative.module

import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import device.DeviceInfo
import device.DeviceType
import io.lorribex.salut.reactnative.NativeRNContextProviderSpec

class RNContextProviderModule(reactContext: ReactApplicationContext) : NativeRNContextProviderSpec(reactContext) {
  override fun getTypedExportedConstants(): Map<String, Any?> {
    val context = reactApplicationContext
    return buildMap {
      buildAppInfo(context, this)
      buildDeviceInfo(context, this)
    }
  }

  private fun buildAppInfo(context: Context, output: MutableMap<String, Any?>) {
    val packageName = context.packageName
    output["packageName"] = packageName

    try {
      val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
      // versionName can be null, and orEmpty turns that into "".
      output["versionName"] = packageInfo.versionName.orEmpty()
      // From Android P (API 28) onward, longVersionCode is read. Older releases only have the int
      // versionCode, which is widened to Long.
      val versionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
        packageInfo.longVersionCode
      }
      else {
        @Suppress("DEPRECATION")
        packageInfo.versionCode.toLong()
      }
      // The code is sent as a string, so 42L becomes "42".
      output["versionCode"] = versionCode.toString()
    }
    catch (_: Throwable) {
      output["versionName"] = ""
      output["versionCode"] = ""
    }
  }

  private fun buildDeviceInfo(context: Context, output: MutableMap<String, Any?>) {
    // Any DeviceType other than the three listed here maps to "other".
    output["deviceType"] = when (DeviceInfo.deviceType(context)) {
      DeviceType.MOBILE -> "mobile"
      DeviceType.TABLET -> "tablet"
      DeviceType.DESKTOP -> "desktop"
      else -> "other"
    }

    output["deviceModel"] = android.os.Build.MODEL
    output["deviceVendor"] = android.os.Build.MANUFACTURER
    output["osName"] = "Android"
    output["osVersion"] = android.os.Build.VERSION.RELEASE
    output["carrier"] = DeviceInfo.carrierName(context)
  }
}
