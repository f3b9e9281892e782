/*
 * Shows a splash layout for two seconds, then either swaps in StartFragment or, if back was
 * pressed in the meantime, finishes the activity. onResume gives the root view focus and a key
 * listener that clears programRunning on back. The delayed task posted in onViewCreated reads that
 * flag to choose its branch.
 */
package com.prirovex.milyoncu.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.quiz.core.ext.LocaleContextWrapper
import app.support.AppConstants
import com.google.android.gms.tasks.RuntimeExecutionException
import ru.russkiy.ViktorinaBibliyaKristianstvo.iqraintellektualnoymillioner.R

class SplashFragment : Fragment() {

    companion object {
        fun newInstance() = SplashFragment()
    }
    var programRunning = true
    private val delayMillis : Int = 2000

    override fun onAttach(context: Context) {
        // The base class receives the context returned by LocaleContextWrapper.wrap instead of the
        // one passed in.
        super.onAttach(LocaleContextWrapper.wrap(context))
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(AppConstants.tag(), "Frag Splash on create called")
        return inflater.inflate(R.layout.new_frag_splash, container, false)
    }

    override fun onResume() {
        super.onResume()
        Log.i(AppConstants.tag(), "Frag Splash on resume called")
        // A view gets key events only while it has focus, so it is made focusable in touch mode
        // and given focus before the listener is set.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener { _, keyCode, event ->
            Log.i(AppConstants.tag(), "Frag game on key listener")
            // Only the down event of the back key is handled, and returning true consumes it.
            // Every other event returns false and goes on to default handling.
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                activity?.finish()
                programRunning = false
                return@setOnKeyListener true
            }
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handler() binds to the looper of the thread running onViewCreated, the main thread, so
        // the delayed task also runs there.
        val handler = Handler()
        handler.postDelayed(
            {
                if(programRunning){
                    Log.i(AppConstants.tag(), "Frag Splash on programRunning = true FragStart created")
                    activity?.supportFragmentManager?.beginTransaction().also {
                        it?.replace(R.id.container, StartFragment.create(), "FRAG_START")
                        // commitAllowingStateLoss lets the swap go through even if the activity
                        // state was saved during the delay, where commit would throw.
                        it?.commitAllowingStateLoss()
                    }
                    Log.i(AppConstants.tag(), "Activity replace frag called")
                } else {
                    Log.i(AppConstants.tag(), "Activity replace Finish called")
                    try{
                        activity?.finish()
                    } catch (e: RuntimeExecutionException){
                        Log.d(AppConstants.errorTag(), e.message, e)
                    }

                }
            },
            delayMillis.toLong());
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
