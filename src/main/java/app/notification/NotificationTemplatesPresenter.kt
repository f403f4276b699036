/*
 * Actions the templates screen asks for: load the templates, delete a batch, and switch one
 * template on or off.
 */
package app.notification

import app.ui.AnalyticsTracker
import mvp.Presenter

interface NotificationTemplatesPresenter : Presenter<NotificationTemplatesView>, AnalyticsTracker {

    fun loadTemplates()
    fun deleteTemplates(templates: List<NotificationFlow>)
    fun setTemplateEnabled(template: NotificationFlow, enabled: Boolean)
}
