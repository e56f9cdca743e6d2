package io.channel.plugin.android.model.event

/**
 * What started an app command; Gson writes and reads it by its "type" label.
 */
sealed class Trigger {
    object Wam : Trigger()
    object Message : Trigger()
    object Manual : Trigger()
}
