package com.dordavel.channel.plugin.android.base.adapter

import androidx.recyclerview.widget.RecyclerView

/** An adapter whose rows hear when they are recycled. */
abstract class BaseAdapter<VH : BaseViewHolder> : RecyclerView.Adapter<VH>() {
    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        holder.onRecycled()
    }
}
