package io.channel.plugin.android.base.contract

/** A presenter that its view releases when the view goes away. */
interface BasePresenterContract {
    fun release()
}
