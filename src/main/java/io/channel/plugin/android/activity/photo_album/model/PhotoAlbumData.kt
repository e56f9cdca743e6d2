/*
 * Flattens the album items, in order, into one file list and converts a global file index into the
 * item that holds it and the file's index inside that item. allFiles is built on first access and
 * then reused. The lookups walk items while adding up file counts.
 */
package io.channel.plugin.android.activity.photo_album.model

import com.dordavel.channel.plugin.android.model.rest.File

internal data class PhotoAlbumData(
    val items: List<PhotoAlbumItem>
) {
    val allFiles: List<File> by lazy {
        buildList {
            items.forEach { item ->
                addAll(item.files)
            }
        }
    }

    fun getGlobalFileIndex(file: File): Int {
        return allFiles.indexOfFirst { it.id == file.id }
            .let { if (it >= 0) it else 0 }
    }

    // Find item containing the global file index and return index within that item
    fun getIndexInItem(globalFileIndex: Int): Int {
        // An index past the last file gives 0.
        return findItemWithIndex(globalFileIndex)?.indexInItem ?: 0
    }

    fun getItemByFileIndex(globalFileIndex: Int): PhotoAlbumItem? {
        return findItemWithIndex(globalFileIndex)?.item
    }

    private fun findItemWithIndex(globalFileIndex: Int): ItemIndexPair? {
        var currentIndex = 0

        for (item in items) {
            val fileCountInItem = item.files.size
            // With items holding 2 and 3 files, index 3 skips the first item (3 < 2 fails), so
            // currentIndex becomes 2; then 3 < 5 matches the second item with indexInItem 1. An
            // index of 5 or more falls through and gives null.
            if (globalFileIndex < currentIndex + fileCountInItem) {
                return ItemIndexPair(
                    item = item,
                    indexInItem = globalFileIndex - currentIndex
                )
            }
            currentIndex += fileCountInItem
        }

        return null
    }

    private data class ItemIndexPair(
        val item: PhotoAlbumItem,
        val indexInItem: Int
    )
}
