package device

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager

object DeviceInfo {
  /** A PC-class device is a desktop; a screen at least 600dp wide at its narrowest is a tablet. */
  fun deviceType(context: Context): DeviceType = when {
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_PC) -> DeviceType.DESKTOP
    context.resources.configuration.smallestScreenWidthDp >= 600 -> DeviceType.TABLET
    else -> DeviceType.MOBILE
  }

  /** The network operator's name, or null where there is none. */
  fun carrierName(context: Context): String? {
    val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    return telephony?.networkOperatorName?.takeIf { it.isNotBlank() }
  }
}
