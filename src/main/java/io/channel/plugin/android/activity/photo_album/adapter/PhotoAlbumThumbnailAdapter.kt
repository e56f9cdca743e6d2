/*
 * Keeps a RecyclerView's list of thumbnail files and a single selected position. Each row is bound
 * with its file and a flag for whether it is the selected one, and clicks reach onThumbnailClick
 * through the view holder. setFiles replaces the whole list and rebinds every row, while
 * setSelectedPosition refreshes only the rows that lose and gain the selection.
 */
package io.channel.plugin.android.activity.photo_album.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dordavel.channel.plugin.android.base.adapter.BaseAdapter
import com.dordavel.channel.plugin.android.databinding.ChPluginItemPhotoAlbumThumbnailBinding
import com.dordavel.channel.plugin.android.model.rest.File

internal class PhotoAlbumThumbnailAdapter(
    private val onThumbnailClick: (File) -> Unit
) : BaseAdapter<PhotoAlbumThumbnailViewHolder>() {

    private val files = mutableListOf<File>()
    /**
     * setFiles does not range-check this, so an out-of-range selectedIndex highlights no row until
     * a valid setSelectedPosition call.
     */
    private var selectedPosition = 0

    override fun getItemCount(): Int = files.size

    fun setFiles(newFiles: List<File>, selectedIndex: Int = 0) {
        this.files.clear()
        // The adapter fills its own list, so later changes to the caller's list do not alter what
        // is shown.
        newFiles.forEach(this.files::add)
        selectedPosition = selectedIndex
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        // With 3 files and row 0 selected, setSelectedPosition(2) rebinds rows 0 and 2. Calls with
        // 3, -1 or 0 return without any rebind.
        if (position < 0 || position >= files.size || position == selectedPosition) return

        val oldPosition = selectedPosition
        selectedPosition = position
        // Both rows are notified so the old row drops its highlight and the new row gains it.
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    override fun onBindViewHolder(holder: PhotoAlbumThumbnailViewHolder, position: Int) {
        holder.bind(files[position], position == selectedPosition)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PhotoAlbumThumbnailViewHolder {
        return PhotoAlbumThumbnailViewHolder(
            ChPluginItemPhotoAlbumThumbnailBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            onThumbnailClick
        )
    }
}
