package app.reports

import mvp.Presenter

/**
 * The template picker's presenter: loads the templates, reports searches and keeps the chosen one.
 */
interface ReportTemplatesActions : Presenter<ReportTemplatesView> {
    fun refreshTemplates(objectTemplate: ObjectTemplate? = null)
    fun onSearch(searchType: Int)
    fun onTemplateSelected(template: ObjectTemplate?)
    fun onSearchFocused(itemCount: Int)
}
