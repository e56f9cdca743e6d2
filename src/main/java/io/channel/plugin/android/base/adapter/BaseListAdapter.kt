/*
 * Subclasses supply the diff callback. Holders must be BaseViewHolder so that, after the
 * framework's own recycling work, each recycled holder's onRecycled can run.
 */
package io.channel.plugin.android.base.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.dordavel.channel.plugin.android.base.adapter.BaseViewHolder

/** A ListAdapter whose rows hear when they are recycled. */
abstract class BaseListAdapter<T : Any, VH : BaseViewHolder>(diffCallback: DiffUtil.ItemCallback<T>) :
    ListAdapter<T, VH>(diffCallback) {
    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        holder.onRecycled()
    }
}
