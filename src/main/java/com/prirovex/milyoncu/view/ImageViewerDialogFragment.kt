/*
 * Shows an image, given as a URI string, in a dialog that closes on a tap or the back key.
 * newInstance stores the string, and onViewCreated reads it and hands it to Glide. Glide loads it
 * into ivImage without using the disk or memory cache.
 */
package com.prirovex.milyoncu.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class ImageViewerDialogFragment : DialogFragment() {

    companion object FACTORY {
        fun newInstance(strImageUrl:String): ImageViewerDialogFragment {
            val frag = ImageViewerDialogFragment()
            frag.arguments = bundleOf("strImageUrl" to strImageUrl)
            return frag
        }
    }

    /**
     * Lets a tap or a back press close the viewer even after the host has saved its state, where a
     * plain dismiss would throw.
     */
    fun dismissWithoutStateLoss() {
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.MAHAdsDlgPrograms)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i("mah_ads_log", "FragDlgImgViewer Dlg Created ")
        return inflater.inflate(R.layout.new_frag_img_viewer_dlg, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws if no arguments were set, so the fragment must be created
        // through newInstance.
        val strImageUrl = requireArguments().getString("strImageUrl")

        // A tap anywhere on the content closes the viewer, not only a tap outside it.
        view.setOnClickListener { dismissWithoutStateLoss() }

        dialog!!.window!!.attributes.windowAnimations = R.style.MAHAdsDialogAnimation
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        dismissWithoutStateLoss()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        // Caching is off, so each opening fetches the image again; fitCenter scales it to fit
        // inside the view while keeping its aspect ratio.
        Glide.with(requireContext())
                .load(Uri.parse(strImageUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .into(requireView().findViewById<ImageView>(R.id.ivImage))
    }
}
