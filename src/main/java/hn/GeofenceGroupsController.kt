/*
 * The controller builds its screen in code: a toolbar, a search field, a progress bar and the
 * group list inflated from a binding. It is the adapter's listener and forwards row actions to the
 * presenter. The presenter answers through the view methods: groups, progress, checked or expanded
 * state, and errors. The create and edit form is a dialog built in code, and saving hands the
 * name, the description and the checked geofence ids to the presenter, which reloads the list
 * afterwards.
 */
package hn

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import app.binding.ControllerGeofencesGroupsBinding
import app.ui.BaseScreen
import com.jalberix.bravaro.presentation.support.views.SearchView
import com.poweriotsolutions.powernav.R
import to.GeofenceModel
import util.setVisible

/**
 * The geofence groups: the expandable groups with a name filter. A tap on a group expands it and
 * names its geofences in the toolbar (details), a second tap collapses it; its menu edits it
 * (update), removes it or checks it (toggle); the toolbar's menu creates a group.
 */
class GeofenceGroupsController : BaseScreen<GeofenceGroupsView, GeofenceGroupsPresenter>(), GeofenceGroupsView,
    GeofenceGroupsAdapter.ItemListener {

    /**
     * The adapter lives as long as the controller, so the filter and the expanded and checked
     * states survive view recreation.
     */
    private val adapter = GeofenceGroupsAdapter().also { it.listener = this }
    private var progressBar: ProgressBar? = null
    private var toolbar: Toolbar? = null
    private var binding: ControllerGeofencesGroupsBinding? = null

    override fun createPresenter(): GeofenceGroupsPresenter = component.geofenceGroupsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        // The up icon is read from the theme's homeAsUpIndicator attribute, and the TypedArray is
        // recycled right after.
        toolbar = Toolbar(context).apply {
            setTitle(R.string.geofences_groups)
            setNavigationIcon(context.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.homeAsUpIndicator)).run {
                getDrawable(0).also { recycle() }
            })
            setNavigationOnClickListener { router.popController(this@GeofenceGroupsController) }
            // An empty form creates a group; returning true consumes the click.
            menu.add(R.string.geofence_group_new).setOnMenuItemClickListener { editGroup(null); true }
        }
        val search = SearchView(context).apply {
            setHint(context.getString(R.string.search))
            setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
                // Each query change refilters the adapter through its Filter.
                override fun onQueryChanged(query: String) = adapter.filter.filter(query)
            })
        }
        progressBar = ProgressBar(context).apply { isIndeterminate = true }
        binding = ControllerGeofencesGroupsBinding.inflate(inflater, container, false).also { it.recyclerView.adapter = adapter }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(search)
            // The list gets zero height and weight 1, so it fills what the toolbar, search field
            // and progress bar leave.
            addView(progressBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(binding!!.root, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Removing the adapter unregisters the list from it, because the adapter outlives this
        // view.
        binding?.recyclerView?.adapter = null
        binding = null
        progressBar = null
        toolbar = null
    }

    override fun showProgress(inProgress: Boolean) {
        progressBar?.let { setVisible(inProgress, it) }
    }

    override fun showGroups(groups: List<GeoFencesGroupModel>) {
        // Each load replaces the whole list.
        adapter.setItems(groups, true)
    }

    override fun showGeofences(geofences: List<GeofenceModel>) {
        // Names are joined with ", "; an empty group gives an empty subtitle.
        toolbar?.subtitle = geofences.joinToString { it.name }
    }

    override fun setItemChecked(group: GeoFencesGroupModel, isChecked: Boolean) {
        // The state is keyed by group id, and the whole list is redrawn because no position is
        // looked up here.
        adapter.checkedStates[group.id] = isChecked
        adapter.notifyDataSetChanged()
    }

    override fun setItemExpanded(group: GeoFencesGroupModel, expanded: Boolean) {
        adapter.setExpanded(group.id, expanded)
    }

    override fun scrollToPosition(position: Int) {
        binding?.recyclerView?.scrollToPosition(position)
    }

    override fun onRetry() {
        // Every failed load or update ends here with the same message.
        showMessage(getString2(R.string.something_went_wrong_try_again))
    }

    /** The row has expanded or collapsed the group already. */
    override fun onItemClick(group: GeoFencesGroupModel, position: Int) {
        // When the group is now expanded, its geofences fill the subtitle through the presenter;
        // when it is collapsed, the subtitle is cleared. applicationContext!! throws when the
        // controller has no context.
        if (adapter.isExpanded(group.id)) presenter.showGroupDetails(applicationContext!!, group) else toolbar?.subtitle = null
    }

    /** The row menu's Select: checks or unchecks the group. */
    override fun onItemShowOnMap(group: GeoFencesGroupModel) = presenter.toggleGroup(group.id)

    /**
     * Opens the form filled with the group.
     */
    override fun onItemEdit(group: GeoFencesGroupModel) = editGroup(group)

    /**
     * The presenter looks the id up in its loaded groups.
     */
    override fun onItemDelete(group: GeoFencesGroupModel) = presenter.removeGroup(group.id)

    /**
     * The form of a new group (group null) or of a group to change: name, description and the
     * geofences of the session's resources to put in it.
     */
    private fun editGroup(group: GeoFencesGroupModel?) {
        // Without an activity no dialog is shown.
        val context = activity ?: return
        val name = EditText(context).apply { setHint(R.string.geofence_group_name); setText(group?.name) }
        val description = EditText(context).apply { setHint(R.string.geofence_group_description); setText(group?.description) }
        // The ids are made distinct because the list gathers geofences of all resources. Each box
        // carries its id in its tag so that saving can read it back, and boxes for geofences
        // already in the group start checked.
        val geofences = presenter.geofences.distinctBy { it.id }.map { geofence ->
            CheckBox(context).apply {
                text = geofence.name
                tag = geofence.id
                isChecked = group?.geofences.orEmpty().any { it.id == geofence.id }
            }
        }
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            (listOf(name, description) + geofences).forEach { addView(it) }
        }
        // The dialog title is the group's name, or the new-group label for a new group.
        AlertDialog.Builder(context)
            .setTitle(group?.name ?: context.getString(R.string.geofence_group_new))
            .setView(form)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.save) { _, _ ->
                val selectedIds = geofences.filter { it.isChecked }.map { it.tag as Long }
                // A null group means a new one; both paths pass isActive as true.
                if (group == null) {
                    presenter.createGroup(name.text.toString(), description.text.toString(), true, selectedIds)
                } else {
                    presenter.updateGroup(group, name.text.toString(), description.text.toString(), true, selectedIds)
                }
            }
            .show()
    }

    /**
     * The remaining listener callbacks do nothing on this screen.
     */
    override fun onChildClick(geofence: GeofenceModel, position: Int) {}
    override fun onItemCopy(group: GeoFencesGroupModel) {}
    override fun onItemMove(group: GeoFencesGroupModel) {}
    override fun onShowOnMap(geofence: GeofenceModel) {}
    override fun onEdit(geofence: GeofenceModel) {}
    override fun onDelete(geofence: GeofenceModel) {}
    override fun onCopy(geofence: GeofenceModel) {}
    override fun onMove(geofence: GeofenceModel) {}
    override fun onSelect(geofence: GeofenceModel) {}
}
