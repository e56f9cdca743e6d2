/*
 * Binds one thumbnail row: it loads the file's image center-cropped and marks selection with full
 * opacity and border width 1, or 0.4 alpha and no border. The click listener is set once in init
 * and reads currentFile, which every bind replaces. A reused holder therefore reports the file it
 * currently shows. When the holder is recycled, the image request on the thumbnail view is
 * cleared.
 */
package io.channel.plugin.android.activity.photo_album.adapter

import com.dordavel.channel.plugin.android.databinding.ChPluginItemPhotoAlbumThumbnailBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.rest.File
import io.channel.plugin.android.base.view.BaseViewHolder

internal class PhotoAlbumThumbnailViewHolder(
    binding: ChPluginItemPhotoAlbumThumbnailBinding,
    private val onThumbnailClick: (File) -> Unit
) : BaseViewHolder<ChPluginItemPhotoAlbumThumbnailBinding>(binding) {

    private var currentFile: File? = null

    init {
        binding.root.setOnClickListener {
            // Before the first bind, currentFile is null and a click does nothing.
            currentFile?.let(onThumbnailClick)
        }
    }

    fun bind(file: File, isSelected: Boolean) {
        currentFile = file

        binding.run {
            GlideManager.with(context)
                .load(file.url)
                .centerCrop()
                .into(chImagePhotoAlbumThumbnail)

            chBorderPhotoAlbumThumbnailSelected.run {
                if (isSelected) {
                    chImagePhotoAlbumThumbnail.alpha = 1.0f
                    borderWidth = 1f
                } else {
                    chImagePhotoAlbumThumbnail.alpha = 0.4f
                    borderWidth = 0f
                }
            }
        }
    }

    override fun onRecycled() {
        super.onRecycled()

        // Clears the image on the thumbnail view when the holder is recycled, before it is bound
        // to another file.
        GlideManager.with(context).clear(binding.chImagePhotoAlbumThumbnail)
    }
}
