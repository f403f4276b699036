package paramselection

import androidx.lifecycle.ViewModel
import app.interactor.GetUnitParametersInteractor
import app.notification.NotificationFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

data class ParamSelectionUiState(
    val isLoading: Boolean = false,
    val params: List<String> = emptyList(),
    val selected: String = "",
    val query: String = ""
)

/**
 * The parameters the notification's units sent in the last week, to pick the one a notification
 * watches; a typed name that no unit sent can be picked too.
 */
class ParamSelectionViewModel(private val getParameters: GetUnitParametersInteractor) : ViewModel() {

    private val state = MutableStateFlow(ParamSelectionUiState())
    val uiState: StateFlow<ParamSelectionUiState> = state.asStateFlow()

    private var template: NotificationFlow? = null

    /** Starts a selection for the template; the graph calls this on every composition. */
    fun setNotification(template: NotificationFlow) {
        if (this.template === template) return
        this.template = template
        val selected = template.paramsJson.get(NotificationFlow.PARAM_NAME)?.asString.orEmpty()
        state.value = ParamSelectionUiState(isLoading = true, selected = selected)
        getParameters.setUnitIds(template.units.map { it.id }).execute { resource ->
            val params = resource.fold({ emptyList() }, { it.keys.sorted() })
            state.value = state.value.copy(isLoading = false, params = params)
        }
    }

    /** The names to show: the sent ones matching the query, and the query itself when it is new. */
    fun rows(): List<String> {
        val query = state.value.query
        val matching = state.value.params.filter { it.contains(query, ignoreCase = true) }
        return if (query.isNotBlank() && query !in matching) matching + query else matching
    }

    fun onParamClick(param: String) {
        state.value = state.value.copy(selected = param)
    }

    fun onQueryChange(query: String) {
        state.value = state.value.copy(query = query)
    }

    /** Ends the selection; the next setNotification starts over. */
    fun clearSelection() {
        template = null
        state.value = ParamSelectionUiState()
    }
}
