/*
 * The device classes that DeviceInfo.deviceType picks by PC feature and screen width.
 */
package device

enum class DeviceType { MOBILE, TABLET, DESKTOP }
