/*
 * The platform's checked-change callback reads changedByUser. setChecked(value, flag) stores the
 * flag, changes the state and then resets the flag to true, so every other change, a tap included,
 * reports true. Setting the value the switch already has fires no callback.
 */
package com.dordavel.channel.plugin.android.view.toggle

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * A switch that tells its listener whether a change came from the user or from setChecked(value,
 * false).
 */
class ChToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwitchCompat(context, attrs) {
    private var listener: ((ChToggleView, Boolean, Boolean) -> Unit)? = null
    private var changedByUser = true

    init {
        setOnCheckedChangeListener { _, value -> listener?.invoke(this, value, changedByUser) }
    }

    fun setOnCheckedValueChangedListener(listener: (view: ChToggleView, value: Boolean, isChangedByUser: Boolean) -> Unit) {
        this.listener = listener
    }

    fun setChecked(checked: Boolean, isChangedByUser: Boolean) {
        changedByUser = isChangedByUser
        isChecked = checked
        changedByUser = true
    }
}
