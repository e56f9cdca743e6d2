package com.dordavel.channel.plugin.android.enumerate

/** What a tapped link is: a web address. */
enum class LinkType {
    URL,
}
