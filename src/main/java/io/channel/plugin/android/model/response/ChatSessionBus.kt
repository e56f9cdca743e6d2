package io.channel.plugin.android.model.response

import com.dordavel.channel.plugin.android.model.rest.Session

/**
 * A chat session that the socket created, changed or ([removed]) deleted.
 */
data class ChatSessionBus(
    val session: Session,
    val removed: Boolean,
)
