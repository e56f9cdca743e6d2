/*
 * Three theme choices: dark, light, or follow the system setting.
 */
package io.channel.plugin.android.open.model

enum class Appearance {
    DARK,
    LIGHT,
    SYSTEM,
}
