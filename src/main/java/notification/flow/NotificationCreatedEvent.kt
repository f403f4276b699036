package notification.flow

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.notification.NotificationFlow
import app.ui.ControllerEvent
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity
import notifications.type.UpdateResult
import theme.AppTheme

/**
 * The screen of the create/edit flow of a notification template (the flow's navigation graph).
 * Its view models live as long as this screen. When the template is saved (or not), the outcome
 * goes out as Result on the activity's event bus and the screen closes.
 */
class NotificationCreatedEvent(args: Bundle) : Controller(args) {

    constructor(isNew: Boolean, template: NotificationFlow) : this(bundleOf(KEY_IS_NEW to isNew, KEY_TEMPLATE to template))

    private val viewModels = object : ViewModelStoreOwner {
        override val viewModelStore = ViewModelStore()
    }

    private val template = args.getSerializable(KEY_TEMPLATE) as NotificationFlow

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        ComposeView(container.context).apply {
            setContent {
                CompositionLocalProvider(LocalViewModelStoreOwner provides viewModels) {
                    AppTheme {
                        NotificationFlowNavigationGraph(
                            isEditMode = !args.getBoolean(KEY_IS_NEW),
                            notificationTemplate = template,
                            onNavigateBack = { router.popController(this@NotificationCreatedEvent) },
                            onHideKeyBoard = ::hideKeyboard,
                            onNotificationProcessingStatus = ::finish,
                        )
                    }
                }
            }
        }

    private fun finish(result: UpdateResult) {
        (activity as? MainActivity)?.eventBus?.dispatch(Result(result))
        router.popController(this)
    }

    private fun hideKeyboard() {
        val input = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        input?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModels.viewModelStore.clear()
    }

    /** How the flow ended: the template was saved on the server, or saving failed. */
    data class Result(val updateResult: UpdateResult) : ControllerEvent

    private companion object {
        const val KEY_IS_NEW = "isNew"
        const val KEY_TEMPLATE = "template"
    }
}
