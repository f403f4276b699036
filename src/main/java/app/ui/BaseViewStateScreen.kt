/*
 * Adds view-state storage to BaseScreen. createFactory hands this screen to ViewStateFactory, and
 * the contract's getViewState and setViewState keep a single VS instance, which stays null until
 * first set.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import com.jalberix.bravaro.presentation.MainActivity
import com.poweriotsolutions.powernav.R
import mvp.BaseView
import mvp.Presenter
import navigation.ScreenController
import state.ViewState
import viewstate.ViewStateContract
import viewstate.ViewStateFactory

abstract class BaseViewStateScreen<V : BaseView, P : Presenter<V>, VS : ViewState<V>> : BaseScreen<V, P>,
    ViewStateContract<V, P, VS> {
    private var readOnly = false
    private var viewState: VS? = null

    constructor() : super()

    constructor(args: Bundle) : super(args)

    override fun createFactory(): ScreenController.Factory {
        return ViewStateFactory(this)
    }

    override fun getViewState(): VS? {
        return viewState
    }

    override fun setViewState(viewState: VS) {
        this.viewState = viewState
    }

    /**
     * Puts the text on the primary clip under the given label, then confirms with a snackbar
     * showing the copied string resource.
     */
    fun copyToClipboard(text: String, label: String) {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clipData = ClipData.newPlainText(label, text)
        clipboard?.setPrimaryClip(clipData)
        (activity!! as MainActivity).showSnackbar("${activity?.getString(R.string.copied)}")
    }

    /**
     * Left empty because focus changes need no handling here.
     */
    override fun onFocusChanged(focused: Boolean) {
    }

    override fun setReadOnly(value: Boolean) {
        readOnly = value
    }
}
