// Stand-in for the BlurView library (a view that draws a blurred copy of the content behind it), which no
// package registry here serves. It keeps the calls' form only: the view draws its own background, unblurred.
package io.channel.libs.blurview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

interface BlurAlgorithm

class RenderScriptBlur(context: Context) : BlurAlgorithm

class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun setupWith(rootView: ViewGroup?): BlurView = this

    fun setBlurAlgorithm(algorithm: BlurAlgorithm): BlurView = this

    fun setBlurRadius(radius: Float): BlurView = this

    fun setBlurAutoUpdate(enabled: Boolean): BlurView = this

    fun setHasFixedTransformationMatrix(fixed: Boolean): BlurView = this
}
