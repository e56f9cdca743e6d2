package io.channel.plugin.android.base.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.dordavel.channel.plugin.android.bind.BinderOwner
import com.dordavel.channel.plugin.android.bind.Binders
import io.channel.plugin.android.enumerate.BindingLifecycle
import io.channel.plugin.android.view.base.ChannelThemedView

/**
 * A view made from its binding (initBinding, at construction). A binding inflated without a parent
 * is added by the view itself when it is ready (the lounge's tabs, in onInitialized). Its bindings
 * end with [bindingLifecycle].
 */
abstract class BaseView<T : ViewBinding> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    viewAutoLoad: Boolean = false,
) : FrameLayout(context, attrs, defStyleAttr), BinderOwner, ChannelThemedView {

    override val binders = Binders()

    open val bindingLifecycle: BindingLifecycle
        get() = BindingLifecycle.ACTIVITY

    @Suppress("LeakingThis")
    val binding: T = initBinding()

    init {
        (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && bindingLifecycle == BindingLifecycle.ACTIVITY) binders.unbindAll()
        })
    }

    abstract fun initBinding(): T

    fun getThemedDrawable(@DrawableRes resId: Int): Drawable? = getThemedDrawable(this, resId)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (bindingLifecycle == BindingLifecycle.VIEW) binders.unbindAll()
    }
}
