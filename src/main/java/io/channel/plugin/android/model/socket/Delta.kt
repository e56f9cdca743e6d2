/*
 * Carries one change as an index, a field name and a string value.
 */
package io.channel.plugin.android.model.socket

data class Delta(
    val index: Int,
    val field: String,
    val value: String
)
