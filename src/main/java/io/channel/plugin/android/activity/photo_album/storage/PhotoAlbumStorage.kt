/*
 * Keeps one photo album in memory: save turns messages into album items, replaces any earlier
 * album and returns a fresh id, and getData and getFiles return the album only while that id is
 * still the latest.
 */
package io.channel.plugin.android.activity.photo_album.storage

import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.activity.photo_album.model.PhotoAlbumData
import io.channel.plugin.android.activity.photo_album.model.PhotoAlbumItem

internal object PhotoAlbumStorage {
  private var data: PhotoAlbumData? = null

  private var idCounter = 0

  // Only the most recently saved album is kept; older ids resolve to null.
  @JvmStatic
  fun getData(id: Int): PhotoAlbumData? =
    data.takeIf { idCounter == id }

  @JvmStatic
  fun getFiles(id: Int): List<File>? = getData(id)?.allFiles

  @JvmStatic
  fun save(messages: List<Message>): Int {
    // Messages that PhotoAlbumItem.from maps to null are dropped, so the album can be empty.
    val items = messages.mapNotNull(PhotoAlbumItem::from)
    data = PhotoAlbumData(items)
    return ++idCounter
  }

  @JvmStatic
  fun save(message: Message) = save(listOf(message))
}
