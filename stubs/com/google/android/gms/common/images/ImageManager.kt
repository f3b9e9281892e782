// Stand-in for Play services ImageManager (not the real SDK): shows an image uri in an ImageView.
package com.google.android.gms.common.images

import android.content.Context
import android.net.Uri
import android.widget.ImageView

class ImageManager private constructor() {

    /** Sets [uri] on [imageView]; a null uri leaves the view as it is. */
    fun loadImage(imageView: ImageView, uri: Uri?) {
        if (uri != null) imageView.setImageURI(uri)
    }

    companion object {
        fun create(context: Context?) = ImageManager()
    }
}
