package io.channel.plugin.android.feature.chat.command.input

/** What the picked command still needs: required parameters, optional ones only, or nothing. */
enum class CommandPlaceholderType {
    ExistRequired,
    ExistParameter,
    ExecuteDirectly,
}
