/*
 * A LifecycleHook whose initialize and attach calls both do nothing.
 */
package app.screen

import android.content.Context

import app.sdk.SdkCore

internal class NoOpLifecycleHook : LifecycleHook {
    override fun initialize(context: Context) = Unit

    override fun attach(sdkCore: SdkCore, context: Context) = Unit
}
