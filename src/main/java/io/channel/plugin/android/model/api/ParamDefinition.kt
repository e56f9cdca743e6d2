package io.channel.plugin.android.model.api

/** A parameter that a command takes. */
data class ParamDefinition(
    val id: String,
    val name: String,
    val required: Boolean,
)
