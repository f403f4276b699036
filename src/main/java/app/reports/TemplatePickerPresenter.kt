package app.reports

import android.os.Bundle
import state.ViewState

/**
 * The template picker's view state: the picker reloads its templates when it is shown, so nothing
 * is kept.
 */
class TemplatePickerPresenter : ViewState<ReportTemplatesView> {

    override fun restoreState(state: Bundle?): ViewState<ReportTemplatesView>? = if (state == null) null else this

    override fun saveState(out: Bundle) {}

    override fun applyState(view: ReportTemplatesView, retained: Boolean) {}
}
