/*
 * Shows a full-screen viewer for files grouped into album items, which it loads from
 * PhotoAlbumStorage by the id passed in the intent. A pager pages through every file of every
 * item, and a thumbnail strip shows only the files of the item being viewed. onActivityCreate
 * reads the extras, picks a starting file and runs the setup steps. After that, page changes drive
 * the header and the strip: entering another item reloads both, while moving within one item only
 * shifts the selected thumbnail. Photo taps fade an overlay in or out, and the buttons close the
 * viewer, download the shown file or open the item's marketing link.
 */
package io.channel.plugin.android.activity.photo_album

import android.os.Bundle
import android.view.View

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.viewpager.widget.ViewPager

import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.action.MarketingAction
import com.dordavel.channel.plugin.android.activity.download.DownloadActivity
import com.dordavel.channel.plugin.android.databinding.ChPluginActivityPhotoAlbumBinding
import com.dordavel.channel.plugin.android.enumerate.LinkType
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.util.Executor
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.TimeUtils
import com.dordavel.channel.plugin.android.view.external.photoview.PhotoViewAttacher

import io.channel.plugin.android.activity.photo_album.adapter.PhotoAlbumPagerAdapter
import io.channel.plugin.android.activity.photo_album.adapter.PhotoAlbumThumbnailAdapter
import io.channel.plugin.android.activity.photo_album.model.PhotoAlbumData
import io.channel.plugin.android.activity.photo_album.model.PhotoAlbumItem
import io.channel.plugin.android.activity.photo_album.storage.PhotoAlbumStorage
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.extension.applyWindowSystemBarPadding
import io.channel.plugin.android.extension.orElse

internal class PhotoAlbumActivity: BaseActivity<ChPluginActivityPhotoAlbumBinding>(), PhotoViewAttacher.OnPhotoTapListener {
    /**
     * The item that owns the page on screen. onPageSelected compares it with the new page's item
     * to decide whether the header and thumbnails must be rebuilt.
     */
    private var currentPhotoAlbumItem: PhotoAlbumItem? = null
    /**
     * Overlay state flipped by animateOverlay. It starts true, so the first tap hides the overlay.
     */
    private var menuVisible = true

    /**
     * Set in onActivityCreate before any setup step reads it. An early return of false there means
     * none of these are ever used.
     */
    private lateinit var photoAlbumData: PhotoAlbumData
    private lateinit var thumbnailAdapter: PhotoAlbumThumbnailAdapter
    private lateinit var photoAlbumPagerAdapter: PhotoAlbumPagerAdapter

    companion object {
        private const val ANIMATION_DURATION = 200L
    }

    override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {
        val systemBarColor = ResUtils.getThemedColor(context, R.color.ch_bgtxt_absolute_black_dark)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(systemBarColor),
            navigationBarStyle = SystemBarStyle.dark(systemBarColor)
        )

        // A missing extra, a missing storage entry or an album with no items each end creation
        // with false before any view is set up.
        val storageId = getInt("storageId") ?: return false
        val attachmentId = getString("attachementId") ?: return false
        photoAlbumData = PhotoAlbumStorage.getData(storageId) ?: return false
        if (photoAlbumData.items.isEmpty()) return false

        val files = photoAlbumData.allFiles
        // Finds the file whose id matches the extra. No match gives -1, which takeIf turns into
        // null and orElse turns into 0. With file ids [a, b, c], "c" opens at 2 and an unknown id
        // opens at 0.
        val initialFileIndex = files.indexOfFirst { it.id == attachmentId }.takeIf { it >= 0 }.orElse(0)

        // setupThumbnailRecyclerView reads currentPhotoAlbumItem, so it must run after the
        // assignment below.
        setupSystemBars()
        currentPhotoAlbumItem = photoAlbumData.getItemByFileIndex(initialFileIndex)
        setupProfile(currentPhotoAlbumItem)
        setupViewPager(initialFileIndex, files)
        setupThumbnailRecyclerView(initialFileIndex)
        setupClickListeners()

        return true
    }

    private fun setupSystemBars() {
        binding.chLayoutPhotoAlbum.applyWindowSystemBarPadding(true, false)
        binding.chLayoutPhotoAlbumThumbnailContainer.applyWindowSystemBarPadding(false, true)
    }

    private fun setupProfile(photoAlbumItem: PhotoAlbumItem?) {
        // A null item leaves the header as it was.
        if (photoAlbumItem == null) return

        binding.chAvatarPhotoAlbum.set(photoAlbumItem.profile)
        // Uses the unknown label when there is no profile or no name.
        binding.chTextPhotoAlbumName.text = photoAlbumItem.profile?.getName() ?: ResUtils.getUnknown(context)
        binding.chTextPhotoAlbumTime.text = TimeUtils.formatDatetime(photoAlbumItem.createdAt)
        updateUIVisibility(photoAlbumItem)
    }

    private fun setupThumbnailRecyclerView(initialFileIndex: Int) {
        // Tapping a thumbnail moves the pager to that file's global index. The page listener then
        // updates the selection.
        thumbnailAdapter = PhotoAlbumThumbnailAdapter { file ->
            binding.chViewPagerPhotoAlbum.currentItem = photoAlbumData.getGlobalFileIndex(file)
        }

        binding.chRecyclerPhotoAlbumThumbnails.adapter = thumbnailAdapter

        currentPhotoAlbumItem?.let { item ->
            val indexInItem = photoAlbumData.getIndexInItem(initialFileIndex)
            thumbnailAdapter.setFiles(item.files, indexInItem)

            // Deferred with post so the scroll runs after the recycler has laid out its new items.
            binding.chRecyclerPhotoAlbumThumbnails.post {
                binding.chRecyclerPhotoAlbumThumbnails.smoothScrollToPosition(indexInItem)
            }
        }
    }

    private fun setupViewPager(initialFileIndex: Int, files: List<File>) {
        val viewPager = binding.chViewPagerPhotoAlbum
        photoAlbumPagerAdapter = PhotoAlbumPagerAdapter(this, files, this)

        with(viewPager) {
            adapter = photoAlbumPagerAdapter
            // Set before the listener is added, so this jump does not reach onPageSelected for the
            // starting page.
            currentItem = initialFileIndex

            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // ViewPager does not report the starting page as selected. This flag lets the
                // first settled scroll report it once instead.
                private var firstPagePending = true

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // A zero offset means the page is at rest. The call syncs the header and
                    // thumbnails with the initial page, and then the flag stays false.
                    if (firstPagePending && positionOffset == 0f && positionOffsetPixels == 0) {
                        onPageSelected(position)
                        firstPagePending = false
                    }
                }

                override fun onPageSelected(position: Int) {
                    val item = photoAlbumData.getItemByFileIndex(position)
                    // If item A has 3 files and item B has 2, global position 3 maps to B at index
                    // 0 and rebuilds the header. Position 2 stays in A and only moves the
                    // selection.
                    if (item != currentPhotoAlbumItem) {
                        currentPhotoAlbumItem = item
                        setupProfile(item)
                        updateThumbnailAdapter(position, item)
                    } else {
                        val indexInItem = photoAlbumData.getIndexInItem(position)
                        thumbnailAdapter.setSelectedPosition(indexInItem)
                        binding.chRecyclerPhotoAlbumThumbnails.smoothScrollToPosition(indexInItem)
                    }
                }
            })
        }
    }

    private fun updateThumbnailAdapter(globalPosition: Int, item: PhotoAlbumItem?) {
        // A null item leaves the thumbnails unchanged.
        item ?: return
        val indexInItem = photoAlbumData.getIndexInItem(globalPosition)
        thumbnailAdapter.setFiles(item.files, indexInItem)
        binding.chRecyclerPhotoAlbumThumbnails.smoothScrollToPosition(indexInItem)
    }

    private fun updateUIVisibility(item: PhotoAlbumItem) {
        val learnMoreButton = binding.chButtonPhotoAlbumLearnMore
        val linkUrl = item.marketing?.imageLinkUrl

        // The button shows only when the item has a non-blank marketing image link.
        if (!linkUrl.isNullOrBlank()) {
            learnMoreButton.visibility = View.VISIBLE
        } else {
            learnMoreButton.visibility = View.GONE
        }

        val thumbnailContainer = binding.chLayoutPhotoAlbumThumbnailContainer
        // The strip appears only when the item has more than one file. INVISIBLE keeps its space
        // in the layout.
        if (item.files.size > 1) {
            thumbnailContainer.visibility = View.VISIBLE
        } else {
            thumbnailContainer.visibility = View.INVISIBLE
        }
    }

    private fun setupClickListeners() {
        with(binding) {
            chButtonPhotoAlbumClose.text = ResUtils.getString(context, "ch.common.close")
            chButtonPhotoAlbumDownload.text = ResUtils.getString(context, "ch.photo_album.download")
            chButtonPhotoAlbumLearnMore.text = ResUtils.getString(context, "ch.photo_album.learn_more")
            chButtonPhotoAlbumClose.setOnClickListener { finish() }
            chButtonPhotoAlbumDownload.setOnClickListener { download() }
            chButtonPhotoAlbumLearnMore.setOnClickListener {
                // Reads the current item at tap time, because paging may have moved to another
                // item since the button was shown.
                currentPhotoAlbumItem?.let { item ->
                    val linkUrl = item.marketing?.imageLinkUrl
                    if (!linkUrl.isNullOrBlank()) {
                        MarketingAction.sendClickEvent(item.marketing, linkUrl, item.chatId)
                        Executor.executeLinkAction(this@PhotoAlbumActivity, linkUrl, LinkType.URL)
                    }
                }
            }
        }
    }

    private fun download() {
        // Downloads the file at the pager's current position. A null result from getItem starts
        // nothing.
        photoAlbumPagerAdapter.getItem(binding.chViewPagerPhotoAlbum.currentItem)?.let {
            IntentUtils.setNextActivity(this, DownloadActivity::class.java)
                .putExtra("url", it.url)
                .putExtra("filename", it.name)
                .putExtra("EXTRA_TYPE", "image")
                .setTransition(Transition.NONE)
                .startActivity()
        }
    }

    override fun onDestroy() {
        // Detaches the adapter from the pager before the activity is torn down.
        binding.chViewPagerPhotoAlbum.adapter = null
        super.onDestroy()
    }

    /**
     * Tapping the photo and tapping outside it both toggle the overlay.
     */
    override fun onPhotoTap(view: View, x: Float, y: Float) = animateOverlay()

    override fun onOutsidePhotoTap() = animateOverlay()

    private fun animateOverlay() {
        menuVisible = !menuVisible
        val alpha = if (menuVisible) 1f else 0f

        // Show view immediately if it's becoming visible, as we need it to fade in
        if (menuVisible) {
            binding.chLayoutPhotoAlbumImage.visibility = View.VISIBLE
        }

        binding.chLayoutPhotoAlbumImage.animate()
            .alpha(alpha)
            .setDuration(ANIMATION_DURATION)
            .withEndAction {
                // menuVisible is checked again when the fade ends, because a second tap during the
                // fade may have flipped it back. The view is hidden only if it is still meant to
                // be hidden.
                if (menuVisible.not()) binding.chLayoutPhotoAlbumImage.visibility = View.GONE
            }.start()
    }
}
