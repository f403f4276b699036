/*
 * Shows the notification templates in a RecyclerView and passes user actions to the presenter and
 * to the parent NotificationsController. Data comes in through the NotificationTemplatesView
 * callbacks, which update fragment fields or the inner adapter's list and then redraw the rows.
 * Host events switch a selection mode on and off, and that mode swaps each row's enable switch for
 * a deletion checkbox. Selection is kept on the templates themselves, and the adapter reports
 * counts back to the host. Deletion by swipe or by bulk selection calls the presenter first, then
 * removes the items locally and shows the empty view once nothing is left.
 */
package app.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import viewbinding.FragmentNotificationTemplatesBinding
import viewbinding.ItemNotificationTemplateBinding
import app.notifications2.NotificationsController
import app.ui.BaseScreen
import common.SwipeActionListener
import common.SwipeDeleteCallback
import util.hide
import util.setVisible
import util.show
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup
import com.jalberix.bravaro.presentation.MainActivity
import com.poweriotsolutions.powernav.R
import notifications.NotificationTemplateRepository.Companion.DISABLED
import snackbar.showSnackbar
import app.notifications.events.BackPressed
import app.notifications.events.DeleteConfirmed
import app.notifications.events.DeleteSelectedHidden
import app.notifications.events.DeleteSelectedShown
import app.notifications.events.EditStarted
import app.notifications.events.NotificationsScreen
import app.notifications.events.ViewEvent as NotificationViewEvent
import app.notifications.events.ScreenShown
import app.notifications.events.SelectAllChecked
import app.notifications.events.SelectAllUnchecked
import app.notifications.events.SelectForDeletionHidden
import app.notifications.events.SelectForDeletionShown
import app.notifications.events.SelectedCountChanged
import app.notifications.events.SelectionCleared
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertDialogBuilder

class NotificationTemplatesFragment : BaseScreen<NotificationTemplatesView, NotificationTemplatesPresenter>(),
    NotificationTemplatesView,
    NotificationsScreen {

    /**
     * True while the host's edit mode is active. Rows read this flag at bind time to choose
     * between the enable switch and the deletion checkbox. While it is set, tapping a row toggles
     * its checkbox instead of opening the editor.
     */
    private var hasActionMode: Boolean = false

    /**
     * Resolved on first use and then cached. It is null when the parent controller is not a
     * NotificationsController, and every event sent through it is then skipped.
     */
    private val hostListener: NotificationsController? by lazy { resolveHostListener() }

    private val adapter = TemplatesAdapter()
    private lateinit var binding: FragmentNotificationTemplatesBinding

    /**
     * Set by the presenter through setEditable. When false, rows hide the enable switch and a row
     * tap shows a snackbar instead of opening the editor.
     */
    private var isEditable: Boolean = true

    /**
     * Cached for describe(), which builds each row's text from these lists. showGeoFences replaces
     * them only with non-empty lists.
     */
    private var geoFences: List<GeoFenceDomainEntity> = emptyList()
    private var geoFenceGroups: List<GeoFencesGroup> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // The binding is lateinit, so setupRecycler and every view helper below need this
        // assignment to have run first.
        binding = FragmentNotificationTemplatesBinding.inflate(inflater, container, false)
        setupRecycler()
        return binding.root
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // The progress bar shown here stays visible until the presenter answers through
        // showTemplates.
        reloadTemplates()
    }

    /**
     * Handles events from the host screen. EditStarted only redraws, so rows pick up the new
     * hasActionMode. SelectionCleared also leaves the mode and unchecks every row. DeleteConfirmed
     * removes all checked templates. Every other event is ignored.
     */
    override fun onViewEvent(viewEvent: NotificationViewEvent) {
        when (viewEvent) {
            ScreenShown -> reloadTemplates()
            is EditStarted -> {
                hasActionMode = true
                adapter.notifyDataSetChanged()
            }
            is SelectionCleared -> {
                hasActionMode = false
                // clearSelection redraws all rows, so they drop their checkboxes using the
                // hasActionMode value just set.
                adapter.clearSelection()

            }
            is SelectAllChecked -> {
                adapter.selectAll()
            }
            is SelectAllUnchecked -> {
                adapter.clearSelection()
            }
            is DeleteConfirmed -> {
                adapter.deleteSelected()
            }
            else -> {}
        }

    }

    private fun resolveHostListener(): NotificationsController? {
        return parentController as? NotificationsController
    }

    /**
     * Pairs with showTemplates, which hides the progress bar again once the list arrives.
     */
    private fun reloadTemplates() {
        showProgress()
        presenter.loadTemplates()
    }

    private fun setupRecycler() {
        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = this@NotificationTemplatesFragment.adapter

            // The swipe callback needs the activity. When activity is null, no swipe handler is
            // attached and the list works without swipe-to-delete. The adapter is passed as the
            // listener that receives swipes.
            activity?.let {
                val swipeHandler = SwipeDeleteCallback(
                    it,
                    this@NotificationTemplatesFragment.adapter,
                    R.color.background_critical,
                    R.drawable.ic_notification_delete
                )
                ItemTouchHelper(swipeHandler).attachToRecyclerView(this)
            }
        }
    }

    fun showProgress() {
        // Presenter callbacks can arrive when there is no view. The binding belongs to the view,
        // so each of these helpers returns early instead of touching it.
        if (view == null) return
        setVisible(true, binding.progressBar)
    }

    private fun hideProgress() {
        if (view == null) return
        setVisible(false, binding.progressBar)
    }

    private fun showEmptyView() {
        if (view == null) return
        binding.emptyView.visibility = View.VISIBLE
    }

    private fun hideEmptyView() {
        if (view == null) return
        binding.emptyView.visibility = View.GONE
    }

    fun getToolbarConfig(): ScreenNoToolbarConfig = component.screenConfig()

    override fun createPresenter(): NotificationTemplatesPresenter = component.notificationTemplatesPresenter()

    /**
     * An empty list never overwrites the cached one, so a call carrying no geofences keeps the
     * last known ones. In every case all rows are redrawn, so their descriptions are rebuilt.
     */
    override fun showGeoFences(
        geoFences: List<GeoFenceDomainEntity>,
        geoFenceGroups: List<GeoFencesGroup>
    ) {
        if (geoFences.isNotEmpty()) {
            this.geoFences = geoFences
        }
        if (geoFenceGroups.isNotEmpty()) {
            this.geoFenceGroups = geoFenceGroups
        }
        adapter.notifyDataSetChanged()
    }

    override fun setEditable(isEditable: Boolean) {
        this.isEditable = isEditable
        adapter.notifyDataSetChanged()
    }

    /**
     * Replaces the adapter's list, which also tells the host whether to offer select-for-deletion.
     * It then toggles the empty view by list size and ends the progress started in
     * reloadTemplates.
     */
    override fun showTemplates(templates: List<NotificationFlow>) {
        adapter.setTemplates(templates)

        if (templates.isNotEmpty()) {
            hideEmptyView()
        } else {
            showEmptyView()
        }
        hideProgress()
    }

    override fun updateTemplateEnabled(id: Long, isEnabled: Boolean) {
        // Only the row with the matching id is updated; an unknown id is ignored.
        adapter.setEnabledById(id, isEnabled)
    }

    /**
     * Decides whether a row shows its description and may open the editor. Example: a
     * PARAMETER_IN_MESSAGE template with params {"kind":1} returns false, and one with no "kind"
     * key counts as kind 0 and goes on. A SPEED template whose params contain "min_idle_time"
     * returns false. A null type returns false. Anything else passes if its type is among
     * NotificationType.values().
     */
    private fun isTemplateSupported(template: NotificationFlow): Boolean {
        if (template.type == null) {
            return false
        }

        if (template.type == NotificationType.PARAMETER_IN_MESSAGE) {
            // Empty text and the literal text "null" are both treated as an empty object. Gson
            // parses "null" to JsonNull, and asJsonObject would throw on it.
            val params = if (template.params.isEmpty() || template.params == "null") {
                JsonObject()
            } else {
                JsonParser().parse(template.params).asJsonObject
            }

            val kind = if (params.has("kind")) {
                params.get("kind").asInt
            } else {
                0
            }
            if (kind != 0) {
                return false
            }
        }

        if (template.type == NotificationType.SPEED) {
            val params = if (template.params.isEmpty() || template.params == "null") {
                JsonObject()
            } else {
                JsonParser().parse(template.params).asJsonObject
            }
            if (params.has("min_idle_time")) {
                return false
            }
        }

        return NotificationType.values().contains(template.type)
    }

    /**
     * An inner class, so it reads the fragment's flags and cached geofences and calls the
     * presenter and hostListener directly. It keeps its own list of templates, while selection
     * state lives in each NotificationFlow.isSelected.
     */
    private inner class TemplatesAdapter : RecyclerView.Adapter<TemplatesAdapter.TemplateViewHolder>(),
        SwipeActionListener {

        private val templates = mutableListOf<NotificationFlow>()

        /**
         * Copies the given items into the adapter's own list, so later removals never change the
         * caller's list. After the copy it tells the host whether there is anything to select for
         * deletion.
         */
        fun setTemplates(newTemplates: List<NotificationFlow>) {
            templates.clear()
            templates.addAll(newTemplates)
            notifyDataSetChanged()
            if (templates.isEmpty()) {
                hostListener?.onViewEvent(SelectForDeletionHidden)
            } else {
                hostListener?.onViewEvent(SelectForDeletionShown)
            }
        }

        /**
         * The swipe-delete path: the presenter is told first, then the first equal item is removed
         * locally. When that was the last one, it shows the empty view, sends BackPressed to leave
         * edit mode if active, and hides the select control.
         */
        private fun removeTemplate(template: NotificationFlow) {
            presenter.deleteTemplates(listOf(template))
            templates.remove(template)
            notifyDataSetChanged()

            if (templates.isEmpty()) {
                showEmptyView()
                if (hasActionMode) {
                    hostListener?.onViewEvent(BackPressed)
                }
                hostListener?.onViewEvent(SelectForDeletionHidden)
            }
        }

        fun selectAll() {
            templates.forEach { it.isSelected = true }
            notifyDataSetChanged()
        }

        fun clearSelection() {
            templates.forEach { it.isSelected = false }
            notifyDataSetChanged()
        }

        /**
         * Example: with 5 templates and 2 checked, the presenter gets those 2 and the list shrinks
         * to 3. Unlike removeTemplate, emptying the list here sends no BackPressed.
         */
        fun deleteSelected() {
            val selectedTemplates = templates.filter(NotificationFlow::isSelected)
            presenter.deleteTemplates(selectedTemplates)
            templates.removeAll {
                it.isSelected
            }
            notifyDataSetChanged()

            if (templates.isEmpty()) {
                showEmptyView()
                hostListener?.onViewEvent(SelectForDeletionHidden)
            }
        }

        /**
         * Uses a bit mask so only the DISABLED bits change and all other flag bits stay. Only that
         * row is redrawn, which refreshes its switch.
         */
        fun setEnabledById(id: Long, isEnabled: Boolean) {
            val index = templates.indexOfFirst { it.id == id }
            if (index >= 0) {
                // flag bit 2 marks a disabled template
                if (isEnabled) {
                    templates[index].flags = templates[index].flags and DISABLED.inv()
                } else {
                    templates[index].flags = templates[index].flags or DISABLED
                }
                notifyItemChanged(index)
            }
        }

        /**
         * Nothing is deleted until the user confirms. The dismiss listener redraws the row at
         * position, so a swiped-away row returns after Cancel, and it also runs after Delete.
         * position is captured at swipe time, so Delete removes whatever template sits at that
         * index when pressed.
         */
        override fun onItemSwiped(position: Int) {
            activity?.let { context ->
                AlertDialogBuilder(context)
                    .setMessage(getString(R.string.question_delete_notification))
                    .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
                    .setPositiveButton(getString(R.string.delete)) { _, _ ->
                        val deletedTemplate = templates[position]
                        removeTemplate(deletedTemplate)
                    }
                    .setOnDismissListener { _ ->
                        notifyItemChanged(position)
                    }
                    .show()
            }
        }

        override fun getItemCount(): Int {
            return templates.size
        }

        override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
            holder.bind(templates[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
            return TemplateViewHolder(
                ItemNotificationTemplateBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        inner class TemplateViewHolder(private val binding: ItemNotificationTemplateBinding) :
            RecyclerView.ViewHolder(binding.root) {

            /**
             * Holders are reused, so each bind resets icon, text, visibility and listeners for the
             * given template. Leftovers from the previous item would otherwise remain.
             */
            fun bind(template: NotificationFlow) {
                // make icon according to template type
                val iconId = when (template.type) {
                    NotificationType.SOS -> R.drawable.ic_notification_type_sos
                    NotificationType.SPEED, NotificationType.SPEED_GIS -> R.drawable.ic_notification_type_speed
                    NotificationType.GEOFENCES -> R.drawable.ic_notification_type_geofences
                    NotificationType.DIGITAL_INPUT -> R.drawable.ic_notification_type_digital_input
                    NotificationType.SENSOR_VALUE -> R.drawable.ic_notification_type_sensor_value
                    NotificationType.PARAMETER_IN_MESSAGE -> R.drawable.ic_notification_type_parameter_in_message
                    NotificationType.OUTAGE -> R.drawable.ic_notification_type_outage
                    NotificationType.SMS -> R.drawable.ic_notification_type_sms
                    NotificationType.INTERPOSITION -> R.drawable.ic_notification_type_interposition
                    NotificationType.ADDRESS -> R.drawable.ic_notification_type_address
                    NotificationType.MESSAGES_COUNTER -> R.drawable.ic_notification_type_messages_counter
                    NotificationType.FUEL_FILLING -> R.drawable.ic_notification_type_fuel_charge
                    NotificationType.FUEL_THEFT -> R.drawable.ic_notification_type_fuel_theft
                    NotificationType.ROUTE_CONTROL -> R.drawable.ic_notification_type_route_control
                    NotificationType.DRIVER -> R.drawable.ic_notification_type_driver
                    NotificationType.TRAILER -> R.drawable.ic_notification_type_traler
                    NotificationType.TAG -> R.drawable.ic_notification_type_tag
                    NotificationType.TAG_ALARM -> R.drawable.ic_notification_type_tag_alarm
                    NotificationType.SERVICE_INTERVALS -> R.drawable.ic_notification_type_service_intervals
                    else -> R.drawable.ic_notification_type_common
                }
                binding.typeIcon.setImageDrawable(activity?.getDrawable(iconId))

                binding.name.text = template.title

                // The description is always computed but shown only when the template is supported
                // and the text is not empty.
                template.describe(binding.description.context, geoFences, geoFenceGroups).let {
                    val show = isTemplateSupported(template) && it.isNotEmpty()

                    setVisible(show, binding.description)
                    binding.description.text = it
                }

                setVisible(isEditable, binding.enableNotification)
                // The switch shows on when the DISABLED bits are not all set in flags.
                binding.enableNotification.isChecked = (template.flags and DISABLED) != DISABLED
                binding.enableNotification.setOnClickListener {
                    onToggleClick(template, binding.enableNotification, it)
                }
                binding.root.setOnClickListener { onRowClick(template, it) }

                if (hasActionMode) {
                    binding.enableNotification.hide()
                    binding.selectForDeletion.show()
                    // The old listener is detached before isChecked is set, so a reused holder
                    // does not report the previous template's listener firing for this one. A
                    // fresh listener is attached afterwards.
                    binding.selectForDeletion.setOnCheckedChangeListener(null)
                    binding.selectForDeletion.isChecked = template.isSelected
                    binding.selectForDeletion.setOnCheckedChangeListener { compoundButton: CompoundButton, boolean: Boolean ->
                        onCheckChanged(template, compoundButton, boolean)
                    }
                } else {
                    setVisible(isEditable, binding.enableNotification)
                    binding.selectForDeletion.hide()
                    // With the listener cleared and the checkbox hidden, selection cannot change
                    // outside edit mode.
                    binding.selectForDeletion.setOnCheckedChangeListener(null)
                    binding.selectForDeletion.isChecked = template.isSelected
                }
            }

            private fun onToggleClick(
                template: NotificationFlow,
                switch: SwitchCompat,
                view: View
            ) {
                // By the time the click listener runs, isChecked already holds the switch's new
                // state, so it is passed on as the wanted enabled value.
                presenter.setTemplateEnabled(template, switch.isChecked)
            }

            /**
             * In edit mode, flipping the checkbox fires its listener, which runs onCheckChanged.
             * Otherwise a supported template on an editable screen is opened through the
             * MainActivity event bus, and every other case shows a snackbar.
             */
            private fun onRowClick(template: NotificationFlow, view: View) {
                if (hasActionMode) {
                    binding.selectForDeletion.isChecked = !binding.selectForDeletion.isChecked
                } else if (isTemplateSupported(template) && isEditable) {
                    (activity as? MainActivity)?.let { activity ->
                        activity.eventBus?.dispatch(
                            NotificationsController.OnNavigateToNotificationFlowController(
                                template
                            )
                        )
                    }
                } else {
                    binding.root.showSnackbar(
                        this@NotificationTemplatesFragment.getString(R.string.alert_notification_template_cannot_be_edited)
                    )
                }
            }

            /**
             * Recounts checked templates over the whole list on each change. Example: 3 checked
             * sends SelectedCountChanged(3) and DeleteSelectedShown, while 0 checked sends
             * DeleteSelectedHidden.
             */
            private fun onCheckChanged(
                template: NotificationFlow,
                compundButton: CompoundButton,
                isChecked: Boolean
            ) {
                template.isSelected = isChecked
                val selectedItemsCnt: Int = templates.count(NotificationFlow::isSelected)

                hostListener?.onViewEvent(SelectedCountChanged(selectedItemsCnt))
                hostListener?.onViewEvent(
                    if (selectedItemsCnt == 0) {
                        DeleteSelectedHidden
                    } else {
                        DeleteSelectedShown
                    }
                )
            }
        }
    }

    companion object {
        const val ITEM_SPACING_DP = 8
    }
}
