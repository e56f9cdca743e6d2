/*
 * Wraps Glide so that callers build one image request by chaining calls. with() picks the request
 * manager for a context, load() starts a Request for a URL, the option calls change it, and into()
 * runs it into a view or a callback.
 */
package com.dordavel.channel.plugin.android.manager

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Image loading over Glide. cacheOrigin keeps the downloaded data on disk, cacheResult the
 * decoded, transformed image.
 */
object GlideManager {
    @JvmStatic
    fun with(context: Context) = Manager(Glide.with(context))

    class Manager(private val glide: RequestManager) {
        fun load(url: String?) = Request(glide.load(url))

        fun clear(view: ImageView) = glide.clear(view)
    }

    /**
     * Each option replaces the builder with the one Glide returns, so calls build up in order;
     * with both cacheOrigin and cacheResult, the later one sets the disk strategy.
     */
    class Request(private var builder: RequestBuilder<Drawable>) {
        fun centerCrop() = apply { builder = builder.centerCrop() }
        fun dontAnimate() = apply { builder = builder.dontAnimate() }
        fun cacheOrigin() = apply { builder = builder.diskCacheStrategy(DiskCacheStrategy.DATA) }
        fun cacheResult() = apply { builder = builder.diskCacheStrategy(DiskCacheStrategy.RESOURCE) }
        fun error(@DrawableRes resId: Int) = apply { builder = builder.error(resId) }

        /**
         * Loading into a view replaces any request Glide still had running on that view.
         */
        fun into(view: ImageView) {
            builder.into(view)
        }

        fun into(onReady: (Drawable) -> Unit) {
            // A CustomTarget built without a size asks Glide for the image at its original size.
            builder.into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) = onReady(resource)
                // Nothing is held here that needs releasing when the load is cleared.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }
    }
}
