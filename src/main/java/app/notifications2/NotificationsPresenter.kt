/*
 * Declares the calls the notifications controller makes: tab state, app sharing, clearing
 * selection, plus analytics tracking.
 */
package app.notifications2

import mvp.Presenter
import app.ui.AnalyticsTracker

interface NotificationsPresenter : Presenter<NotificationsView>, AnalyticsTracker {
    fun getTab(): NotificationTab
    fun selectTab(tab: NotificationTab)
    fun shareApp(appName: String, packageName: String, link: String)
    fun clearSelection()
}
