/*
 * Shows an about screen with the installed app version and a mail link built by MailLinkUtils from
 * the remote config of the activity-scoped MainViewModel. The view model is shared with the host
 * activity, so an email request posted here is handled outside this fragment. The close button
 * falls back to the activity's back handling.
 */
package com.prirovex.milyoncu.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.quiz.core.ViewIds
import app.support.MailLinkUtils
import app.quiz.viewmodel.MainViewModel
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class AboutFragment : Fragment() {
    private val viewModel by activityViewModels<MainViewModel>()
    /**
     * One listener is shared by the mail icon and the mail text, so either tap posts the same
     * link, built fresh on each click.
     */
    private val onMailClick: (View) -> Unit = {
        viewModel.postEmailRequest(MailLinkUtils.buildEmailLink(viewModel.remoteConfig))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read, but their values are not kept
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_frag_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let {
            // The text is the version label, a colon and a space, then the installed versionName;
            // flags 0 asks for no extra package data.
            view.findViewById<TextView>(ViewIds.tvVersion).text =  getString(R.string.acp_info_version) + ": " + context?.packageManager?.getPackageInfo(it.packageName, 0)?.versionName
        }

        view.findViewById<ImageView>(ViewIds.btnClose).setOnClickListener{
            activity?.onBackPressed()
        }
        view.findViewById<ImageView>(ViewIds.ivMail).setOnClickListener(onMailClick)
        view.findViewById<TextView>(ViewIds.tvMail).setOnClickListener(onMailClick)
        // The visible mail text is the same string that the click listener posts.
        view.findViewById<TextView>(ViewIds.tvMail).text = MailLinkUtils.buildEmailLink(viewModel.remoteConfig)

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(param1: String = "", param2: String = "") =
            AboutFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
