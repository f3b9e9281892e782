package app.quiz.core.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

object AssetImageProvider {

    /** The image at [path] in the app's assets; null when it cannot be decoded. */
    fun get(context: Context, path: String): Bitmap? =
        context.assets.open(path).use { BitmapFactory.decodeStream(it) }
}
