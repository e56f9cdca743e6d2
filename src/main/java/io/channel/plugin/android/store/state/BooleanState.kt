package io.channel.plugin.android.store.state

/**
 * Stores a [Boolean] state and publishes only when the value changes.
 */
class BooleanState(default: Boolean) : State<Boolean>(default, { oldValue, newValue -> oldValue != newValue })
