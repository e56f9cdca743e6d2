package com.dordavel.channel.plugin.android.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row that hears when it is recycled. */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun onRecycled() {}
}
