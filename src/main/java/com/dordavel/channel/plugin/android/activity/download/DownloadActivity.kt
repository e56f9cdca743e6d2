/*
 * Copies a URL's bytes to a file on a background thread. It then shows a toast and finishes on the
 * UI thread, and sets no layout.
 */
package com.dordavel.channel.plugin.android.activity.download

import android.app.Activity
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import com.dordavel.channel.plugin.android.util.ResUtils
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

/**
 * Saves the file at the extra "url" under the extra "filename" in the app's downloads folder (pictures for
 * EXTRA_TYPE "image"), says whether it worked and finishes.
 */
class DownloadActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        // Only the last path component is kept, so "../x.pdf" becomes "x.pdf" and stays in the
        // chosen folder.
        val name = intent.getStringExtra("filename")?.let { File(it).name }
        // A missing url or an empty name finishes at once, with no message.
        if (url == null || name.isNullOrEmpty()) return finish()
        val type = if (intent.getStringExtra("EXTRA_TYPE") == "image") Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_DOWNLOADS
        val target = File(getExternalFilesDir(type), name)
        thread {
            val saved = runCatching {
                URL(url).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
            }.isSuccess
            // A failed copy can leave a partial file behind, so that file is removed.
            if (!saved) target.delete()
            runOnUiThread {
                // The saved message uses its text as a format string, with the file name filled
                // in.
                Toast.makeText(this, if (saved) String.format(ResUtils.getString(this, "ch.download.saved"), name) else ResUtils.getString(this, "ch.download.failed"), Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
