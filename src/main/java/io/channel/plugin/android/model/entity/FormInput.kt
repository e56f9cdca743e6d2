package io.channel.plugin.android.model.entity

/** A form's input: the field it fills (bindingKey) and the options offered. */
data class FormInput(
    val bindingKey: String?,
    val options: List<Any>?,
)
