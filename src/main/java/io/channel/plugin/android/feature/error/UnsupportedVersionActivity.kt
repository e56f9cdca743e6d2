/*
 * Shows a full-screen error telling the user this version is unsupported, with a close button. The
 * refresh action is used to open the Play Store and leave this screen. Closing just finishes the
 * activity.
 */
package io.channel.plugin.android.feature.error

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.dordavel.channel.plugin.android.databinding.ChActivityUnsupportedVersionBinding

import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.view.error.ChFullScreenErrorView
import io.channel.plugin.android.view.error.ChannelErrorView

class UnsupportedVersionActivity : BaseActivity<ChActivityUnsupportedVersionBinding>() {
  override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {

    binding.chFullScreenErrorView.apply {
      setState(ChFullScreenErrorView.State(state = ChannelErrorView.State.UnsupportedVersion, showCloseButton = true))

      // The store is opened with a plain VIEW intent, and this activity finishes right after so
      // the user does not return to the error screen.
      setOnRefreshClickListener {
        val goToMarket = Intent(Intent.ACTION_VIEW)
          .setData(Uri.parse("https://play.google.com/store"))
        startActivity(goToMarket)
        finish()
      }

      setOnCloseButtonClickListener {
        finish()
      }
    }

    return true
  }
}
