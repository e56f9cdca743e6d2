/*
 * A frame layout that paints its own rounded background fill and a stroked rounded border. The
 * border paint uses a linear gradient shader that fades to transparent at one end. The shader is
 * rebuilt when the size or the colors change, and rotationAnimator only rotates its local matrix.
 * startAnimation runs three animators at once: the rotation loops every 1.5 s, the border alpha
 * rises from 0 to 255 over 0.5 s, and it falls back to 0 between 2.8 s and 3.3 s. When the
 * fade-out ends it calls stopAnimation, which resets the angle and hides the border. A saved
 * ColorStateList is resolved again whenever the drawable state changes.
 */
package io.channel.plugin.android.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.util.Utils
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChFrameLayout

/**
 * Border layout that draws the animating border around the container.
 */
internal class AnimatedGradientBorderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Width in pixels. The stroke is centered on its path, so onDraw insets the border rectangle
     * by half this value.
     */
    private var borderWidth: Float
    private var cornerRadius: Float
    private var gradientColors: IntArray
    /**
     * When this is Color.TRANSPARENT, onDraw skips the background fill entirely.
     */
    private var backgroundColor: Int
    /**
     * Guards startAnimation so that a second call while running neither restarts the animators nor
     * adds another fade-out listener.
     */
    private var isAnimating = false
    /**
     * The last non-null list passed in, kept so that drawableStateChanged can pick the color for
     * the new state.
     */
    private var savedColorStateList: ColorStateList? = null

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val gradientMatrix = Matrix()

    /**
     * Goes from 0 to 360 degrees every 1500 ms, looping. Each frame only updates the shader matrix
     * and does not rebuild the gradient.
     */
    private val rotationAnimator = ValueAnimator().apply {
        setFloatValues(0f, 360f)
        duration = 1500
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { animator ->
            rotationAngle = animator.animatedValue as Float
            updateGradientRotation()
            invalidate()
        }
    }

    private val fadeInAnimator = ValueAnimator().apply {
        setIntValues(0, 255)
        duration = 500
        interpolator = LinearInterpolator()
        addUpdateListener { animator ->
            borderPaint.alpha = animator.animatedValue as Int
            invalidate()
        }
    }

    /**
     * The 2800 ms delay keeps the border fully visible from 0.5 s, when the fade-in finishes,
     * until 2.8 s.
     */
    private val fadeOutAnimator = ValueAnimator().apply {
        setIntValues(255, 0)
        startDelay = 2800
        duration = 500
        interpolator = LinearInterpolator()
        addUpdateListener { animator ->
            borderPaint.alpha = animator.animatedValue as Int
            invalidate()
        }
    }

    private var rotationAngle = 0f

    init {
        borderWidth = Utils.dpToPx(2f)
        cornerRadius = Utils.dpToPx(10f)
        
        // The colors are resolved once here. Later theme changes reach them only through
        // setGradientColors.
        gradientColors = intArrayOf(
            getThemedColor(this, ColorSpec.Semantic(R.color.ch_bgtxt_purple_normal, .8)),
            getThemedColor(this, ColorSpec.Semantic(R.color.ch_bgtxt_purple_normal, .4))
        )
        backgroundColor = getThemedColor(this, ColorSpec.Semantic(R.color.ch_bg_white_normal))
        // Clears the skip-drawing flag that layouts may carry, so onDraw runs and paints the fill
        // and the border.
        setWillNotDraw(false)
        // The border starts invisible and appears only through fadeInAnimator.
        borderPaint.alpha = 0
        borderPaint.strokeWidth = borderWidth
        backgroundPaint.color = backgroundColor
    }

    /**
     * Adds a transparent stop after the given colors and spaces the stops evenly. Two colors give
     * [c0, c1, TRANSPARENT] at [0, 0.5, 1], and three colors give stops at 0, 1/3, 2/3 and 1.
     */
    private fun updateGradient() {
        val w = width
        val h = height
        // Before the first layout the size is zero. onSizeChanged calls this again once the size
        // is known.
        if (w == 0 || h == 0) return

        val cx = w / 2f
        val cy = h / 2f
        
        // The gradient runs horizontally across the longer side, centered on the view. For a
        // 300x100 view it spans x from 0 to 300.
        val size = maxOf(w, h).toFloat()
        
        val fullGradientColors = IntArray(gradientColors.size + 1)
        val fullPositions = FloatArray(gradientColors.size + 1)
        
        fullGradientColors[0] = gradientColors[0]
        fullPositions[0] = 0f
        
        for (i in 1 until gradientColors.size) {
            fullGradientColors[i] = gradientColors[i]
            fullPositions[i] = i.toFloat() / gradientColors.size
        }
        
        fullGradientColors[gradientColors.size] = Color.TRANSPARENT
        fullPositions[gradientColors.size] = 1f
        
        borderPaint.shader = LinearGradient(
            cx - size / 2, cy,
            cx + size / 2, cy,
            fullGradientColors, fullPositions,
            Shader.TileMode.CLAMP
        )

        // A new shader starts with an identity matrix, so the current angle must be applied again
        // or the gradient would jump back to 0 degrees.
        updateGradientRotation()
    }

    private fun updateGradientRotation() {
        val w = width
        val h = height
        if (w == 0 || h == 0) return

        val cx = w / 2f
        val cy = h / 2f
        
        // The matrix is reset first so the angle is absolute rather than adding up from frame to
        // frame.
        gradientMatrix.reset()
        gradientMatrix.postRotate(rotationAngle, cx, cy)
        borderPaint.shader?.setLocalMatrix(gradientMatrix)
    }

    /**
     * Resolves the saved list again for the new state, for example pressed, so the fill follows
     * it.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val savedColorStateList = savedColorStateList
        if (savedColorStateList != null) {
            setBackgroundColorStateList(savedColorStateList)
        }
    }

    /**
     * Stops the animators so they do not keep invalidating a view that is no longer attached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancel any running animations
        fadeInAnimator.cancel()
        rotationAnimator.cancel()
        fadeOutAnimator.cancel()
        
        // Remove all listeners
        fadeInAnimator.removeAllListeners()
        fadeOutAnimator.removeAllListeners()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val w = width
        val h = height
        if (w == 0 || h == 0) return

        // Draw background first as a rounded rect
        if (backgroundColor != Color.TRANSPARENT) {
            canvas.drawRoundRect(
                0f, 0f, w.toFloat(), h.toFloat(),
                cornerRadius, cornerRadius,
                backgroundPaint
            )
        }

        // Draw border on top
        val halfBorder = borderWidth / 2f
        // Inset by half the stroke and shrinking the radius by the same amount keeps the stroke
        // inside the bounds and along the fill's curve. With a 2dp width and a 10dp radius, the
        // inset is 1dp and the radius is 9dp.
        canvas.drawRoundRect(
            halfBorder, halfBorder,
            w - halfBorder, h - halfBorder,
            cornerRadius - halfBorder, cornerRadius - halfBorder,
            borderPaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient endpoints depend on the width and height, so the shader has to be rebuilt
        // for the new size.
        updateGradient()
    }

    /**
     * Set background color from ColorStateList, extracting the color for current state
     */
    fun setBackgroundColorStateList(colorStateList: ColorStateList?) {
        // A null argument is ignored, so the previous list and color stay in effect.
        if (colorStateList != null) {
            savedColorStateList = colorStateList
            // Uses the current drawableState and falls back to the list's default color when no
            // state matches.
            backgroundColor = colorStateList.getColorForState(drawableState, colorStateList.defaultColor)
            backgroundPaint.color = backgroundColor
            invalidate()
        }
    }

    /**
     * Set the background fill color without using the view's background
     */
    fun setBackgroundFillColor(@ColorInt color: Int) {
        backgroundColor = color
        backgroundPaint.color = color
        invalidate()
    }

    /**
     * Set the border width in pixels
     */
    fun setBorderWidth(width: Float) {
        borderWidth = width
        borderPaint.strokeWidth = width
        invalidate()
    }

    /**
     * Set the corner radius in pixels
     */
    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        // Only a redraw is needed, because the corner radius does not affect the shader.
        invalidate()
    }

    /**
     * Set the gradient colors
     */
    fun setGradientColors(@ColorInt colors: IntArray) {
        // Fewer than two colors throws IllegalArgumentException, and the current gradient is left
        // unchanged.
        require(colors.size >= 2) { "At least 2 colors are required for gradient" }
        gradientColors = colors
        updateGradient()
        invalidate()
    }

    /**
     * Start the gradient animation:
     * the border fades in and rotates, then fades out after a delay,
     * and the animation stops when the fade-out ends.
     */
    fun startAnimation() {
        if (isAnimating) return
        isAnimating = true

        // A new listener is added on each start. stopAnimation removes it, so only one is attached
        // at a time.
        fadeOutAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                stopAnimation()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        // Start all animations simultaneously
        rotationAnimator.start()
        fadeInAnimator.start()
        fadeOutAnimator.start()
    }

    fun stopAnimation() {
        // Resets the angle to 0 and the alpha to 0, so the next startAnimation begins from an
        // invisible, unrotated border.
        isAnimating = false
        fadeInAnimator.cancel()
        rotationAnimator.cancel()
        fadeOutAnimator.cancel()
        fadeInAnimator.removeAllListeners()
        fadeOutAnimator.removeAllListeners()
        rotationAngle = 0f
        borderPaint.alpha = 0
        invalidate()
    }
}
