package io

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.ui.BaseMvpView
import app.ui.MonitoringScreen
import app.ui.SearchTitleListener
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.bravaro.presentation.support.views.SearchView
import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout
import com.poweriotsolutions.powernav.R

/**
 * The monitoring card at the root of the sheet: a search field over the card's content (the unit
 * list). The content is told when the sheet opens or closes, gets the search text, and names the
 * search field's hint.
 */
class MonitoringCardController(private val content: Controller? = null) : Controller(), TopController, BaseMvpView {

    private var contentRouter: Router? = null
    private var searchView: SearchView? = null
    private var shown: Boolean? = null

    private val screen: MonitoringScreen?
        get() = contentRouter?.backstack?.firstOrNull()?.controller as? MonitoringScreen

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        val search = SearchView(context)
        searchView = search
        val contentContainer = FrameLayout(context).apply { id = R.id.contentView }
        val router = getChildRouter(contentContainer)
        contentRouter = router
        if (!router.hasRootController() && content != null) {
            router.setRoot(RouterTransaction.with(content))
        }
        search.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryChanged(query: String) {
                screen?.message(query)
                screen?.notice(query.ifEmpty { null })
            }
        })
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(search, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(contentContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        screen?.addListener(object : SearchTitleListener {
            override fun onTitleChanged(title: String?) {
                searchView?.setHint(title.orEmpty())
            }
        })
        screen?.setAdapterDetached(false)
    }

    override fun onDestroyView(view: View) {
        screen?.setAdapterDetached(true)
        searchView = null
        super.onDestroyView(view)
    }

    /**
     * The content is told only when the sheet goes from closed to open or back.
     */
    override fun setSheetState(state: SlidingUpLayout.State, isDetailsClosed: Boolean) {
        val visible = state != SlidingUpLayout.State.Closed
        if (shown == visible) return
        shown = visible
        screen?.onShownToUser(visible)
    }

    /**
     * The card came back on top: its list is shown again.
     */
    override fun onRetry() {
        screen?.resetDialogFlag()
    }
}
