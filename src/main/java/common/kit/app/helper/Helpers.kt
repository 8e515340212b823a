/*
 * Moves a picked image toward upload: resolves a picked URI to a file path, makes a fresh temp
 * file in the cache, and downscales an image into JPEG.
 */
package common.kit.app.helper

import android.content.Context
import android.graphics.*
import android.net.Uri
import android.provider.MediaStore
import java.io.*

object UriHelper {
    // file: URIs give their path directly; others are queried for the media data column, and a
    // null uri or null cursor throws.
    fun getPath(context: Context, uri: Uri?): String = if (uri?.scheme == "file") uri.path!!
    else context.contentResolver.query(uri!!, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
}

object FileHelper {
    fun getImagePath(context: Context) = File.createTempFile("img", ".jpg", context.cacheDir).path
}

object ImageHelper {
    /** Throws when src is no image. */
    fun compress(src: String, dst: String, width: Int, height: Int) {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(src, options)
        if (options.outMimeType == null) throw IOException(src)
        options.apply { inJustDecodeBounds = false; inSampleSize = 1 }
        // inSampleSize doubles until both sides fit, for example 4000x3000 into 1000x1000 goes to
        // 2 and then 4, giving 1000x750.
        while (options.run { outWidth / inSampleSize > width || outHeight / inSampleSize > height }) options.inSampleSize *= 2
        FileOutputStream(dst).use { BitmapFactory.decodeFile(src, options).compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }
}
