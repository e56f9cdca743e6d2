package io.channel.plugin.android.base.view

import android.content.Context
import androidx.viewbinding.ViewBinding

/** A list row made from its binding. */
open class BaseViewHolder<B : ViewBinding>(val binding: B) :
    com.dordavel.channel.plugin.android.base.adapter.BaseViewHolder(binding.root) {
    val context: Context
        get() = itemView.context
}
