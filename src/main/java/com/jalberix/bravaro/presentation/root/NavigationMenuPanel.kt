package com.jalberix.bravaro.presentation.root

import android.content.Context
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.main.DateMenuAdapter
import app.main.OnItemClickListener
import app.model.MenuItem
import com.poweriotsolutions.powernav.R
import util.dpToPx

/**
 * The main screen's body: the tab content (R.id.contentView) over the navigation menu. Picking a
 * menu entry, or selecting one from code, goes to the navigation listener with the entry's id.
 * The panel state sets how much of the menu shows: STATE_HIDDEN none, STATE_COLLAPSED the icons,
 * STATE_SHOWN all of it.
 */
class NavigationMenuPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val menu: RecyclerView
    private val adapter: DateMenuAdapter
    private var navigationListener: ((Int, Any?) -> Boolean)? = null
    private var anyItemClicked: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.navigation_menu_panel, this)
        menu = findViewById(R.id.navigationMenu)
        menu.layoutManager = NavigationMenuLayoutManager(context)
        adapter = DateMenuAdapter(menu, object : OnItemClickListener {
            override fun onItemClick(position: Int, item: MenuItem) {
                anyItemClicked?.invoke()
                navigationListener?.invoke(item.id, null)
            }
        })
        menu.adapter = adapter
    }

    fun setOnNavigationItemSelectedListener(listener: (Int, Any?) -> Boolean) {
        navigationListener = listener
    }

    fun setOnAnyItemClicked(listener: () -> Unit) {
        anyItemClicked = listener
    }

    fun setItems(items: List<MenuItem>, selectedId: Int) {
        adapter.setDates(items)
        adapter.selectItem(selectedId)
    }

    /**
     * Marks the entry selected and opens it, as a tap on it would.
     */
    fun syncSelection(id: Int) = selectItem(id, null)

    /**
     * Marks the entry selected and opens it, handing result to what it opens.
     */
    fun selectItem(id: Int, result: Any?) {
        adapter.selectItem(id)
        navigationListener?.invoke(id, result)
    }

    fun setPanelState(state: Int) {
        menu.visibility = if (state == STATE_HIDDEN) View.GONE else View.VISIBLE
        menu.layoutParams.height = dpToPx(if (state == STATE_COLLAPSED) COLLAPSED_HEIGHT_DP else SHOWN_HEIGHT_DP)
        menu.requestLayout()
    }

    fun animatePanelState(state: Int) {
        TransitionManager.beginDelayedTransition(this)
        setPanelState(state)
    }

    companion object {
        const val STATE_HIDDEN = 2
        const val STATE_COLLAPSED = 3
        const val STATE_SHOWN = 6

        private const val COLLAPSED_HEIGHT_DP = 40f
        private const val SHOWN_HEIGHT_DP = 56f
    }
}
