/*
 * Gives a file's address and name, both nullable; File implements it.
 */
package com.dordavel.channel.plugin.android.model.entity

interface FileMeta {
    val url: String?
    val name: String?
}
