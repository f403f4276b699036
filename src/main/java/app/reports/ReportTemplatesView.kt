/*
 * Callbacks the template picker's presenter uses to show templates, empty states and errors.
 */
package app.reports

import app.ui.ViewCallbacks

interface ReportTemplatesView : ViewCallbacks {
    fun showTemplates(templates: List<ObjectTemplate>?)
    fun showEmptyState()
    fun showNoTemplatesText()
    fun onDoneClicked()
    fun showLoadingError()
}
