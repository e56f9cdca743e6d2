/*
 * An Initializer whose initialize and attach calls both do nothing.
 */
package app.screen

import android.content.Context

import app.sdk.SdkCore

internal class NoOpInitializer : Initializer {
    override fun initialize(context: Context) = Unit

    override fun attach(sdkCore: SdkCore, context: Context) {}
}
