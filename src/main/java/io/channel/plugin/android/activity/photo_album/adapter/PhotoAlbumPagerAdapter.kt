/*
 * Supplies one ViewPager page per FileMeta: each page is an inflated photo view that loads that
 * entry's url and passes taps to the given listener. instantiateItem adds the page's root view to
 * the container and returns that same view as the page key. That is why isViewFromObject compares
 * the view with the key directly, and why destroyItem removes the key from the container.
 */
package io.channel.plugin.android.activity.photo_album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dordavel.channel.plugin.android.databinding.ChPluginItemPhotoAlbumBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.entity.FileMeta
import com.dordavel.channel.plugin.android.view.external.photoview.PhotoViewAttacher

@Suppress("DEPRECATION")
internal class PhotoAlbumPagerAdapter(
    private val context: Context,
    private val fileMetas: List<FileMeta>,
    private val onPhotoTapListener: PhotoViewAttacher.OnPhotoTapListener
) : PagerAdapter() {
    override fun getCount(): Int = fileMetas.size

    fun getItem(position: Int) = fileMetas.getOrNull(position)

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    /**
     * Returning POSITION_NONE for every key tells the pager that no page keeps its place. After
     * notifyDataSetChanged, every page is therefore destroyed and instantiated again instead of
     * reused.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Only a View key, as returned by instantiateItem, is removed; any other key is ignored.
        if (`object` is View) {
            container.removeView(`object`)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without attaching to the parent, because the root is added to the container
        // explicitly further down.
        val binding = ChPluginItemPhotoAlbumBinding.inflate(
            LayoutInflater.from(context),
            container,
            false
        )

        binding.run {
            chImagePhotoAlbumPhotoView.run {
                setOnPhotoTapListener(this@PhotoAlbumPagerAdapter.onPhotoTapListener)

                GlideManager.with(context)
                    .load(getItem(position)?.url)
                    .cacheOrigin()
                    .dontAnimate()
                    .into(this)
            }
        }

        container.addView(binding.root)
        return binding.root
    }
}
