package com.dordavel.channel.plugin.android.model.rest.media.instagram

import com.dordavel.channel.plugin.android.model.entity.LoungeMedia

/** The channel's Instagram account as lounge media. */
data class Instagram(val username: String?, val mediaUrls: List<String>?) : LoungeMedia
