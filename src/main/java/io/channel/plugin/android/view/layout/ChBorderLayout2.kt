package io.channel.plugin.android.view.layout

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.dordavel.channel.plugin.android.R
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.view.base.ChFrameLayout
import kotlin.math.max

/**
 * Frame layout that draws its own rounded background and border. The background also clips
 * the children to the rounded shape.
 */
open class ChBorderLayout2 @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ChFrameLayout(context, attrs, defStyleAttr) {

  private var borderRadius: Float = 0f
  private var borderWidth: Float = 0f
  private var borderColor: ColorSpec = ColorSpec.TRANSPARENT
  private var backColor: ColorSpec = ColorSpec.TRANSPARENT

  /**
   * When this is non-null, it takes the place of backColor and picks the color for the current
   * drawable state.
   */
  private var backColorStateList: ColorStateList? = null

  /**
   * Reusable path object for drawing
   */
  private val path: Path = Path()

  /**
   * Paint objects reused for reducing repeated allocations
   */
  private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
  private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

  init {
    // We handle drawing ourselves, so enable onDraw()
    setWillNotDraw(false)

    // The background is drawn by this view, so clear the default View background
    super.setBackgroundColor(Color.TRANSPARENT)

    if (attrs != null) {
      val ta = context.obtainStyledAttributes(
        attrs,
        R.styleable.ChBorderLayout2, 0, 0
      )
      // The finally block recycles the TypedArray even if reading an attribute throws.
      try {
        borderRadius = ta.getDimension(
          R.styleable.ChBorderLayout2_ch_bl2_borderRadius,
          borderRadius
        )
        borderWidth = ta.getDimension(
          R.styleable.ChBorderLayout2_ch_bl2_borderWidth,
          borderWidth
        )
        borderColor = getThemedColor(
          attrs, R.styleable.ChBorderLayout2,
          R.styleable.ChBorderLayout2_ch_bl2_borderColor,
          borderColor
        )
        backColor = getThemedColor(
          attrs, R.styleable.ChBorderLayout2,
          R.styleable.ChBorderLayout2_ch_bl2_backColor,
          backColor
        )
      } finally {
        ta.recycle()
      }
    }

    // The paints start with default colors, so they must be synced once the attributes are read.
    updatePaints()
  }

  /**
   * Helper method for drawing the layout's background on the canvas
   */
  private fun drawBackground(canvas: Canvas) {
    val width = width.toFloat()
    val height = height.toFloat()
    if (width <= 0 || height <= 0) return

    // Draw a background if given
    if (backgroundPaint.color != Color.TRANSPARENT) {
      // Clip to the rounded shape, which also keeps the children inside the corners
      path.reset()
      // The clip is never restored, so it also applies to the children and the border drawn later
      // in dispatchDraw. With a transparent background there is no clip at all.
      path.addRoundRect(0f, 0f, width, height, borderRadius, borderRadius, Path.Direction.CW)
      path.close()
      canvas.clipPath(path)

      canvas.drawPaint(backgroundPaint)
    }
  }

  /**
   * Helper method for drawing the layout's border on the canvas
   */
  private fun drawBorder(canvas: Canvas) {
    // Example: radius 8 and width 2 give halfStroke 1 and r 7. The rect is inset by 1 on every
    // side, so the outer edge of the stroke lands on the radius-8 background edge.
    val width = width.toFloat()
    val height = height.toFloat()
    if (width <= 0 || height <= 0 || borderWidth <= 0) return

    // Draw border
    if (borderPaint.color != Color.TRANSPARENT) {
      // Canvas centers the stroke on the path, so keep half the stroke width for insetting
      val halfStroke = borderWidth / 2

      // Reduce the corner radius by the inset so the outer edge follows the background
      val r = max(0f, borderRadius - halfStroke)
      // Inset border rect by half stroke to make sure it fits within view
      canvas.drawRoundRect(halfStroke, halfStroke, width - halfStroke, height - halfStroke, r, r, borderPaint)
    }
  }

  private fun updatePaints() {
    borderPaint.strokeWidth = borderWidth
    borderPaint.color = getThemedColor(borderColor)

    // The state list takes priority over backColor. Its default color is used when no state
    // matches.
    backColorStateList?.let { csl ->
      backgroundPaint.color = csl.getColorForState(drawableState, csl.defaultColor)
    } ?: run {
      backgroundPaint.color = getThemedColor(backColor)
    }
  }

  override fun dispatchDraw(canvas: Canvas) {
    // Draw background first so it is below the children
    drawBackground(canvas)

    // Draw children next appearing over background
    super.dispatchDraw(canvas)

    // Draw border last so it appears over the children
    drawBorder(canvas)
  }

  override fun drawableStateChanged() {
    super.drawableStateChanged()

    // Only the state list depends on drawable state, so a repaint is needed only when one is set.
    if (backColorStateList != null) {
      updatePaints()
      invalidate()
    }
  }

  fun setBackColor(colorSpec: ColorSpec) {
    if (this.backColor != colorSpec) {
      this.backColor = colorSpec
      // The state list is dropped here; otherwise it would keep overriding the new color.
      this.backColorStateList = null
      updatePaints()
      invalidate()
    }
  }

  fun setBackColorStateList(backColorStateList: ColorStateList?) {
    if (this.backColorStateList != backColorStateList) {
      // Setting null falls back to backColor.
      this.backColorStateList = backColorStateList
      updatePaints()
      invalidate()
    }
  }

  fun setBorderColor(colorSpec: ColorSpec) {
    if (this.borderColor != colorSpec) {
      this.borderColor = colorSpec
      updatePaints()
      invalidate()
    }
  }

  fun setBorderRadius(radius: Float) {
    if (borderRadius == radius) return
    // The radius is read at draw time and is not stored in a paint, so updatePaints is not needed.
    borderRadius = radius
    invalidate()
  }

  fun setBorderWidth(width: Float) {
    if (borderWidth == width) return
    borderWidth = width
    updatePaints()
    invalidate()
  }
}
