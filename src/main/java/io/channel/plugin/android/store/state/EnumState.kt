package io.channel.plugin.android.store.state

/**
 * Stores the [Enum] type state.
 *
 * It will check that same argument is updated
 * or not to optimize the runs and to be efficiently.
 * If it find the new value is not the same one as the current,
 * it will publish the new thing and update the value by new value.
 */
class EnumState<E : Enum<E>>(default: E) : State<E>(default, { oldbie, newbie -> oldbie != newbie })
