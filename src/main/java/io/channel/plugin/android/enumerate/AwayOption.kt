package io.channel.plugin.android.enumerate

/** What an operation shows out of hours with no next opening time: away (active) or out of office (disabled). */
enum class AwayOption(private val value: String) {
    ACTIVE("active"),
    DISABLED("disabled");

    companion object {
        @JvmStatic
        fun fromValue(value: String?): AwayOption = values().firstOrNull { it.value == value } ?: DISABLED
    }
}
