/*
 * Pairs a button title and an optional color variant with the Action it triggers.
 */
package io.channel.plugin.android.model.api

data class Button(
    val title: String,
    val colorVariant: String?,
    val action: Action,
)
