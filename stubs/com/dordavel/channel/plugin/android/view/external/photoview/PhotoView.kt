// Stands in for the part of the PhotoView zoom library (uk.co.senab.photoview 1.2.4, which does the pinch and
// double-tap zoom and the photo taps) that the album's listener needs and the library lacks: a tap outside the photo.
package com.dordavel.channel.plugin.android.view.external.photoview

import android.content.Context
import android.util.AttributeSet

object PhotoViewAttacher {
    interface OnPhotoTapListener : uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
        fun onOutsidePhotoTap()
    }
}

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    uk.co.senab.photoview.PhotoView(context, attrs, defStyle) {

    /** A tap on the photo goes to onPhotoTap; the library hands a tap beside it to the view-tap listener. */
    fun setOnPhotoTapListener(listener: PhotoViewAttacher.OnPhotoTapListener) {
        super.setOnPhotoTapListener(listener)
        setOnViewTapListener { _, _, _ -> listener.onOutsidePhotoTap() }
    }
}
