/*
 * A hook with the same initialize and attach calls as Initializer.
 */
package app.screen

import android.content.Context

import app.sdk.SdkCore

interface LifecycleHook {
    fun initialize(context: Context)

    fun attach(sdkCore: SdkCore, context: Context)
}
