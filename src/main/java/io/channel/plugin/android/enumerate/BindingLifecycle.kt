package io.channel.plugin.android.enumerate

/** When a view's bindings end: when the view leaves the window, or when its activity is destroyed. */
enum class BindingLifecycle {
    VIEW,
    ACTIVITY,
}
