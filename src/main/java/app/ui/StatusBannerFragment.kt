/*
 * Conductor controller that owns three status banners: an error banner that hides itself after 3
 * s, a success banner that hides after 2 s and then runs a callback, and a no-connection banner.
 * The no-connection banner is checked 10 s after it is requested and shown only if the network is
 * then down. The binding exists only while a view does, so nearly every method first checks view
 * != null. Two handlers hold the pending hide tasks, and onDestroyView cancels and drops the error
 * handler.
 */
package app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.binding.StatusBannerBinding
import util.ImageSizing
import com.poweriotsolutions.powernav.R
import com.bluelinelabs.conductor.Controller

class StatusBannerFragment : Controller() {

    private lateinit var binding: StatusBannerBinding

    /**
     * Created on the first showErrorMessage call, which has to run on a thread with a looper;
     * later calls reuse it.
     */
    private var errorHandler: Handler? = null
    private var successHandler: Handler? = null

    private fun isNetworkAvailable(context: Context): Boolean {
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // Returns false when there is no active network at all.
        return activeNetwork != null && activeNetwork.isConnected
    }

    private fun hideErrorLayout() {
        if (view != null)
            ImageSizing.hide(binding.errorLayout)
    }

    /**
     * onHide runs even if the view is gone, so the caller's continuation still happens.
     */
    private fun hideSuccessLayout(onHide: () -> Unit) {
        if (view != null) {
            ImageSizing.hide(binding.errorSuccessLayout)
        }
        onHide()
    }

    /**
     * Re-applies the colour and text on every run, then shows the layout only when the network is
     * unavailable at that moment.
     */
    private fun updateNoConnection() {
        if (view != null) {
            binding.noConnectionLayout.backgroundTintList =
                ContextCompat.getColorStateList(
                    activity!!.applicationContext,
                    R.color.text_critical
                )
            binding.noConnectionText.text = resources!!.getString(R.string.alert_no_connection)
            ImageSizing.setVisible(!isNetworkAvailable(view!!.context), binding.noConnectionLayout)
        }
    }

    /**
     * Also cancels any pending hide so it cannot fire later.
     */
    fun dismissError() {
        if (view != null)
            ImageSizing.hide(binding.errorLayout)
        errorHandler?.removeCallbacksAndMessages(null)
    }

    fun showErrorMessage(error: String, color: Int = R.color.text_critical, force: Boolean = false) {
        if (view != null) {
            // A new error is dropped while another is visible unless force is set. With force, "B"
            // sent 1 s after "A" replaces it and the 3 s timer restarts from "B".
            if (binding.errorLayout.visibility != View.VISIBLE || force) {
                binding.errorLayout.backgroundTintList =
                    ContextCompat.getColorStateList(activity!!.applicationContext, color)
                binding.errorText.text = error
                ImageSizing.show(binding.errorLayout)
                // If the handler exists, its pending hides are cancelled, and since that call
                // returns Unit the run block is skipped; if it is null, a new one is created.
                errorHandler?.removeCallbacksAndMessages(null) ?: run {
                    errorHandler = Handler()
                }
                errorHandler?.postDelayed({ hideErrorLayout() }, 3000)
            }
        }

    }

    fun showSuccess(error: String, color: Int, onHide: () -> Unit) {
        if (view != null) {
            if (binding.errorSuccessLayout.visibility != View.VISIBLE) {
                binding.successText.setBackgroundColor(
                    ImageSizing.getColor(
                        activity!!.applicationContext,
                        color
                    )
                )
                binding.successText.text = error
                ImageSizing.show(binding.errorSuccessLayout)
                if (successHandler == null) {
                    successHandler = Handler()
                }
                successHandler?.postDelayed({ hideSuccessLayout(onHide) }, 2000)
            } else {
                // When a success message is already visible, the new one is dropped and onHide
                // runs at once, as it also does when there is no view.
                onHide()
            }
        } else {
            onHide()
        }
    }


    fun setNoConnectionVisible(visible: Boolean) {
        if (visible) {
            // The delay means the network check happens 10 s after this call, and the layout
            // appears only if the connection is still down then.
            view?.postDelayed(
                {
                    updateNoConnection()
                }, 10000
            )
        } else {
            // Hiding is immediate and skipped when there is no view.
            view?.let {
                ImageSizing.setVisible(visible, binding.noConnectionLayout)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = StatusBannerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView(view: View) {
        // Cancelling and dropping the handler keeps a pending hide from touching a destroyed view;
        // the next showErrorMessage creates a new handler.
        ImageSizing.hide(binding.errorLayout)
        errorHandler?.removeCallbacksAndMessages(null)
        errorHandler = null
        super.onDestroyView(view)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
    }
}
