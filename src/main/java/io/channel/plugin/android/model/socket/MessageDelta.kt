/*
 * Pairs a Message with one Delta and exposes the message's ids directly.
 */
package io.channel.plugin.android.model.socket

import com.dordavel.channel.plugin.android.model.rest.Message

internal data class MessageDelta(
    val message: Message,
    val delta: Delta
) {
    /**
     * These are body properties, so equals, hashCode, copy and toString ignore them.
     */
    val id: String = message.id
    val rootMessageId = message.rootMessageId
}
