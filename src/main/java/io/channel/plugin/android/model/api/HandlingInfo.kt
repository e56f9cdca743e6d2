/*
 * Pairs an id with a type under the JSON keys "id" and "type", built directly or copied from a
 * Handling.
 */
package io.channel.plugin.android.model.api

import com.google.gson.annotations.SerializedName

data class HandlingInfo(
    @SerializedName("id")
    val id: String?,
    @SerializedName("type")
    val type: String,
) {
    constructor(
        handling: Handling,
    ): this(handling.id, handling.type)
}
