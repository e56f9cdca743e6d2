/*
 * A component that is set up with a Context and attached to an SdkCore.
 */
package app.screen

import android.content.Context

import app.sdk.SdkCore

interface Initializer {
    fun initialize(context: Context)

    fun attach(sdkCore: SdkCore, context: Context)
}
