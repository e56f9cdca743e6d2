package io.channel.plugin.android.model.event

/**
 * What started an app command. Gson reads it by its "type" label, and writes the label from [type].
 */
sealed class Trigger(val type: String) {
    object Wam : Trigger("wam")
    object Message : Trigger("message")
    object Manual : Trigger("manual")
}
