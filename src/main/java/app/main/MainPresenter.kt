package app.main

import mvp.Presenter

/**
 * What the main shell asks of its presenter.
 */
interface MainPresenter : Presenter<MainView> {
    fun onStart()

    fun onResume()

    /**
     * Any menu item was clicked.
     */
    fun onHide()

    fun onReportsClosed()

    fun selectTab(id: Long)

    fun removeItem(id: Long)

    fun onError(message: String)

    /**
     * The text the user wrote in the feedback dialog.
     */
    fun openUrl(feedback: String)

    fun onFeedbackClosed()

    fun onRateYesClicked()

    fun onRateLaterSelected()

    fun onRateNoClicked()

    fun onRateLaterDismissed()

    fun sendMessage(appName: String, packageName: String, clientInfo: String)

    fun sendReport(appName: String, packageName: String, clientInfo: String)

    fun sendNotification(appName: String, packageName: String, clientInfo: String)

    fun applyTheme(mode: String)
}
