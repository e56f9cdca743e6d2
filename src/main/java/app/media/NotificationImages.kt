package app.media

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

fun Context.loadBitmap(url: String): Bitmap? {
    return try {
        // The bitmap is read back from the cached file's URI, so a failed download or save gives
        // null.
        val imageUri = resolveImageUri(url)?: return null

        // get() blocks until Glide finishes, so call this off the main thread.
        Glide.with(this).asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .load(imageUri)
            .submit()
            .get()
    } catch (e: Exception) {
        null
    }
}

// The compress format is picked from the file's extension.
private fun saveBitmap(bitmap: Bitmap, file: File, quality: Int = 90) {
    val type = MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)
        .run {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.lowercase())
        }
    // Other types throw, and resolveImageUri catches that and returns null.
    val format = when (type) {
        "image/png" -> Bitmap.CompressFormat.PNG
        "image/jpeg" -> Bitmap.CompressFormat.JPEG
        "image/webp" -> {
            // WEBP_LOSSLESS exists from API 30; older devices use WEBP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                Bitmap.CompressFormat.WEBP_LOSSLESS
            else
                Bitmap.CompressFormat.WEBP
        }
        else -> throw Exception("Unsupported mime type: $type")
    }
    FileOutputStream(file).use {
        bitmap.compress(format, quality, it)
    }
}

// Downloads the image once into the cache and returns a content URI for it.
fun Context.resolveImageUri(url: String): Uri? {
    try {
        val uri = Uri.parse(url)

        val imagesDir = File(cacheDir, "notification_images")
        imagesDir.mkdirs()
        // The file name is a name-based UUID of the whole URL followed by its last path segment, so
        // each URL has its own cached file and the extension still picks the compress format.
        val file = uri.lastPathSegment
            ?.let { File(imagesDir, "${UUID.nameUUIDFromBytes(url.toByteArray())}_$it") } ?: return null
        // Rejects segments that resolve outside notification_images.
        if (!file.canonicalPath.startsWith(imagesDir.canonicalPath + File.separator)) return null
        if (!file.exists()) {
            saveBitmap(
                Glide.with(this).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .load(url)
                    .submit()
                    .get(),
                file
            )
        }
        return FileProvider.getUriForFile(this, "${packageName}.notification.fileprovider", file)
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}
