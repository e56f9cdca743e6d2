package com.dordavel.channel.plugin.android.view.dialog.bottom_sheet

import android.content.Context
import android.view.View
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.bind.BinderOwner
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A Material bottom sheet in the messenger's theme. Shown under a binder owner's BindAction, it closes when that is unbound. */
open class BaseBottomSheetDialog(context: Context) : BottomSheetDialog(context, R.style.Theme_Ch_BottomSheet) {

    /** The sheet's one content view. */
    fun addContentView(view: View) = setContentView(view)

    fun show(owner: BinderOwner, action: BindAction) {
        show()
        object : Binder() {
            override fun unbind() = dismiss()
        }.bind(owner, action)
    }
}
