package com.dordavel.channel.plugin.android.view.handler

import androidx.recyclerview.widget.RecyclerView

/** Tells when a scrolled list reaches its top or its bottom. */
abstract class InfiniteScrollListener : RecyclerView.OnScrollListener() {
    abstract fun scrollAttachedToTop()

    abstract fun scrollAttachedToBottom()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (!recyclerView.canScrollVertically(-1)) scrollAttachedToTop()
        if (!recyclerView.canScrollVertically(1)) scrollAttachedToBottom()
    }
}
