/*
 * Declares what a presenter bound to a MessagesView must handle: loading and sending messages,
 * reports and notifications, tab selection and refresh, user and error callbacks, and lifecycle
 * events from creation to back press.
 */
package app.main

import mvp.Presenter

interface MessagesPresenter: Presenter<MessagesView> {
    fun loadMessages()
    fun loadExpiration()
    fun removeItem(position: Int)
    fun openUrl(url: String?)
    fun sendReport(text: String, subject: String, senderIdentifier: String)
    fun sendMessage(text: String, subject: String, senderIdentifier: String)
    fun sendNotification(text: String, receiverName: String, subject: String)
    fun selectTab(selectedIndex: Int)
    fun refresh()

    fun onError(message: String?)
    fun onMessageRead(messageId: String)
    fun onRetry()
    fun onSettingsClick()

    fun onCreate()
    fun onDestroy()
    fun onResume()
    fun onPause()
    fun onBackPressed()
}
