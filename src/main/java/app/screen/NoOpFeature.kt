/*
 * Implements Feature with no behaviour: the setup calls do nothing, and both view lookups return
 * null for any view and coordinates.
 */
package app.screen

import android.content.Context
import android.view.View

import app.sdk.SdkCore

internal class NoOpFeature : Feature {
    override fun initialize(context: Context) = Unit

    override fun attach(sdkCore: SdkCore, context: Context) = Unit

    override fun findStart(view: View, x: Float, y: Float): ViewReference? =
        null

    override fun findEnd(view: View, x: Float, y: Float): ViewReference? =
        null
}
