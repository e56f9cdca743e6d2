package app.screen

import android.content.Context
import android.view.View

import app.sdk.SdkCore

/** A tracking feature: set up, attached to the SDK, and asked for the views at a gesture's start and end. */
interface Feature {
    fun initialize(context: Context)

    fun attach(sdkCore: SdkCore, context: Context)

    fun findStart(view: View, x: Float, y: Float): ViewReference?

    fun findEnd(view: View, x: Float, y: Float): ViewReference?
}
