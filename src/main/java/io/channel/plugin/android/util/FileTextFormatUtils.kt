/*
 * Builds a localized alt-text string that sums up a list of files: it picks a resource key from
 * the file count and from whether every file is a video or every file is an image, then puts in
 * the count when there is more than one file.
 */
package io.channel.plugin.android.util

import android.content.Context
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.util.ResUtils

object FileTextFormatUtils {

    fun formatPlainTextMessage(context: Context, files: List<File>): String {
        val isAllVideos = files.all { it.isVideo }
        val isAllImages = files.all { it.isImage }
        val isSingle = files.size == 1

        // Videos are tested before images. An empty list passes both all() checks but is not
        // single, so it takes the videos key with a count of 0.
        val key = when {
            isSingle && isAllVideos -> "ch.popup.alt_text.video"
            isSingle && isAllImages -> "ch.popup.alt_text.image"
            isSingle -> "ch.popup.alt_text.file"
            isAllVideos -> "ch.popup.alt_text.videos"
            isAllImages -> "ch.popup.alt_text.images"
            else -> "ch.popup.alt_text.files"
        }
        // isSingle이 아니라면 %d 인자로 파일 개수를 더해주어야 합니다.
        return ResUtils.getString(context, key).let {
            if (isSingle) it else it.format(files.size)
        }
    }
}
