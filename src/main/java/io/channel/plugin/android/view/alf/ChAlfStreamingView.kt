/*
 * Shows the newest step of an ALF thread as a title, a body, an icon and a chevron, with a
 * rotating icon and a moving gradient shimmer over the title. setAlfThreadInfo stores the data and
 * re-renders everything through updateUI. The rotation and the shimmer animator are built once in
 * init, started from updateUI and stopped when the view is detached. Each shimmer frame replaces
 * the title's paint shader and redraws it, so the shimmer depends on the title already having a
 * laid-out width.
 */
package io.channel.plugin.android.view.alf

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.databinding.ChViewAlfStreamingBinding
import com.dordavel.channel.plugin.android.util.ResUtils
import io.channel.plugin.android.base.view.BaseView

/**
 * ALF Streaming 타입 증분 UI 뷰
 */
class ChAlfStreamingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewAlfStreamingBinding>(context, attrs, defStyleAttr) {

    /**
     * Holds the latest data from setAlfThreadInfo; null is rendered as an empty thread.
     */
    private var alfThreadInfo: AlfThreadInfo? = null
    private var rotateAnimation: RotateAnimation? = null
    private var shimmerAnimator: ValueAnimator? = null

    init {
        // 회전 애니메이션 초기화 (1.2초 주기, 무한 반복)
        rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 1200L
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }

        // 텍스트 Shimmer 애니메이션 (1.0초 주기, 무한 반복)
        shimmerAnimator = ValueAnimator.ofFloat(-1f, 1f).apply {
            duration = 1000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                updateTextShimmer(animation.animatedValue as Float)
            }
        }
    }

    override fun initBinding(): ChViewAlfStreamingBinding {
        return ChViewAlfStreamingBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private fun getDefaultBodyText(): String {
        return ResUtils.getString(context, "front_alf.userchat.agentic_search.step.fallback_text")
    }

    private fun getDefaultTitle(): String {
        return ResUtils.getString(context, "front_alf.userchat.agentic_search.step.fallback_title")
    }

    private fun startShimmerAnimation() {
        shimmerAnimator?.start()
    }

    private fun updateIconAnimation(isSpinning: Boolean) {
        binding.chIconAlfStreaming.apply {
            // Clearing first means a repeated update restarts the rotation instead of stacking it,
            // and a non-spinning icon stays still.
            clearAnimation()
            if (isSpinning) {
                startAnimation(rotateAnimation)
            }
        }
    }

    private fun updateTextShimmer(progress: Float) {
        // TextView 너비 가져오기
        val textWidth = binding.chTextAlfStreamingTitle.width.toFloat()
        // Before layout the width is 0, which would give a zero-length gradient, so frames are
        // skipped until the title is measured.
        if (textWidth <= 0) return

        // 그라디언트 색상 설정
        val darkestColor = ResUtils.getThemedColor(context, R.color.ch_txt_black_darkest)
        val darkColor = ResUtils.getThemedColor(context, R.color.ch_txt_black_dark)

        // Shimmer 이동 범위 (너비의 30%)
        val shimmerWidth = textWidth * 0.3f
        // For example, width 200 and progress 0.5 give a band from 40 to 160 that is lightest at
        // 100; at progress -1 the band lies fully off to the left.
        val shimmerPosition = textWidth * progress

        // With CLAMP, the text outside the band takes the edge colour, darkestColor.
        val shader = LinearGradient(
            shimmerPosition - shimmerWidth, 0f,
            shimmerPosition + shimmerWidth, 0f,
            intArrayOf(darkestColor, darkColor, darkestColor),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )

        binding.chTextAlfStreamingTitle.paint.shader = shader
        // Changing the shader does not redraw the text by itself, so the title is invalidated on
        // every frame.
        binding.chTextAlfStreamingTitle.invalidate()
    }

    private fun updateUI() {
        // With the empty fallback the title and body show their defaults, the icon spins, and the
        // row cannot be clicked.
        val streamInfo = alfThreadInfo ?: AlfThreadInfo(emptyMap(), emptyMap())

        // 메시지가 2개 이상일 때만 클릭 가능
        val isClickable = streamInfo.messageMap.size >= 2
        binding.root.isEnabled = isClickable
        binding.root.isClickable = isClickable

        // 클릭할 수 없을 때 chevron(">") 아이콘 숨김
        binding.chIconAlfStreamingChevron.isVisible = isClickable

        // 1. 타이틀 업데이트 - 기본값 있음
        binding.chTextAlfStreamingTitle.text = streamInfo.lastTitle ?: getDefaultTitle()

        // 2. Body 업데이트 - 기본값 있음
        binding.chTextAlfStreamingBody.text = streamInfo.lastPlainText ?: getDefaultBodyText()

        // 3. 아이콘 업데이트
        binding.chIconAlfStreaming.setImageDrawable(ContextCompat.getDrawable(context, streamInfo.lastIcon()))

        // 4. 회전 애니메이션 업데이트
        updateIconAnimation(streamInfo.shouldSpin())

        // 5. 텍스트 Shimmer 애니메이션 시작
        startShimmerAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Animations stop on detach and start again only on the next setAlfThreadInfo call, since
        // updateUI is the only place that starts them.
        binding.chIconAlfStreaming.clearAnimation()
        shimmerAnimator?.cancel()
    }

    fun setAlfThreadInfo(alfThreadInfo: AlfThreadInfo?) {
        this.alfThreadInfo = alfThreadInfo
        updateUI()
    }

    /**
     * The listener is on the root, which updateUI disables when there are fewer than two messages,
     * so it does not fire then.
     */
    fun setupClickListener(onClickAlfStreaming: () -> Unit) {
        binding.root.setOnClickListener {
            onClickAlfStreaming()
        }
    }
}
