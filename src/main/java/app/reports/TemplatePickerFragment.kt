/*
 * Shows a searchable list of object templates and lets the user pick one. The presenter pushes
 * data in through showTemplates, showEmptyState and showLoadingError, and the adapter filters rows
 * as the search query changes. Tapping a row stores the choice, reports it to the target
 * controller with isUserAction set to true, and pops this screen. The current selection and item
 * are written to args, so an instance rebuilt through the Bundle constructor starts with the same
 * check mark. Done clicks and focus changes pass the current selection to the presenter.
 */
package app.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseListAdapter
import app.common.EventBindable
import util.hide as gone
import util.hide
import util.show
import app.ui.BaseViewStateScreen
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.support.views.SearchView
import app.binding.TemplateItemBinding
import app.binding.TemplatePickerBinding

class TemplatePickerFragment<T>
    : BaseViewStateScreen<ReportTemplatesView, ReportTemplatesActions, TemplatePickerPresenter>,
        ReportTemplatesView where T : Controller, T : TemplatePickerFragment.OnTemplateChangedListener
{

    // The target controller must implement this callback; isUserAction defaults to false, and this
    // screen passes true on a tap.
    interface OnTemplateChangedListener {
        fun onTemplateChanged(template: ObjectTemplate?, isUserAction: Boolean = false)
    }

    private lateinit var binding: TemplatePickerBinding
    private val adapter = TemplateAdapter()
    // Drives the check mark in bind and changes only in onTemplateClicked, so it can outlive any
    // filtering.
    private var selectedTemplate: ObjectTemplate? = null
    private var selectedItem: ItemModel? = null
    // Size of the last non-empty list from showTemplates, or 0 after a null or empty one;
    // filtering does not change it, and it is handed to the presenter on search focus.
    private var itemCount = 0

    // The keys written here must match the ones the Bundle constructor reads; the listener is kept
    // as targetController, which onTemplateClicked casts back.
    constructor(selectedTemplate: ObjectTemplate?, selectedItem: ItemModel?, listener: T) : super() {
        this.selectedTemplate = selectedTemplate
        this.selectedItem = selectedItem
        args.putParcelable("selectedTemplate", selectedTemplate)
        args.putParcelable("selectedItem", selectedItem)
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        this.selectedTemplate = args.getParcelable("selectedTemplate")
        this.selectedItem = args.getParcelable("selectedItem")
    }

    override fun onDoneClicked() {
        presenter.onTemplateSelected(selectedTemplate)
    }

    /**
     * A failed load shows the no-templates text.
     */
    override fun showLoadingError() = showEmptyState()

    // binding is assigned only in onCreateView, so calls that arrive while no view is attached
    // return early instead of touching widgets.
    override fun showNoTemplatesText() {
        if (view == null) return
        binding.noTemplatesTextView.show()
    }

    fun hideNoTemplatesText() {
        if (view == null) return
        binding.noTemplatesTextView.hide()
    }

    // For example, null or an empty list shows the empty state and sets the count to 0, while a
    // list of 3 fills the adapter, sets the count to 3 and hides the text.
    override fun showTemplates(templates: List<ObjectTemplate>?) {
        if (templates.isNullOrEmpty()) {
            showEmptyState()
            itemCount = 0
        } else {
            adapter.setItems(templates)
            itemCount = templates.size
            hideNoTemplatesText()
        }
    }

    // The adapter is cleared so that rows from an earlier load do not stay visible under the
    // no-templates text.
    override fun showEmptyState() {
        if (view == null) return
        adapter.setItems(emptyList())
        binding.noTemplatesTextView.show()
    }

    override fun onFocusChanged(hasFocus: Boolean) {
        presenter.onTemplateSelected(selectedTemplate)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = TemplatePickerBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        binding.recyclerView.apply {
            setHasFixedSize(true)
            // Leaves no limit on recycled holders of view type 0.
            recycledViewPool.setMaxRecycledViews(0, Integer.MAX_VALUE)
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = this@TemplatePickerFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Runs on every scroll state change, including the return to idle.
                    hideKeyboardSoon()
                }
            })
        }
        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryChanged(query: String) {
                adapter.filter.filter(query)
            }
        })
        binding.searchView.setOnSearchFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Runs only when the search field gains focus, not when it loses it.
                presenter.onSearchFocused(itemCount)
            }
        }
        // The margins are set again on each insets dispatch, and the consumed insets are returned as
        // the result.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Margins follow the system window insets at the top and bottom, so the content
                // stays inside the system bars.
                bottomMargin = insets.systemWindowInsetBottom
                topMargin = insets.systemWindowInsetTop
            }
            insets.consumeSystemWindowInsets()
        }
        return binding.root
    }

    override fun createPresenter(): ReportTemplatesActions {
        return component.reportTemplatesPresenter()
    }

    override fun createViewState(): TemplatePickerPresenter {
        return TemplatePickerPresenter()
    }

    inner class TemplateAdapter : BaseListAdapter<TemplateAdapter.TemplateViewHolder, ObjectTemplate>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
            val itemBinding = TemplateItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TemplateViewHolder(itemBinding)
        }

        /**
         * The list is scrolled back to the top on every call; position 0 shows the no-templates
         * text and any other value hides it.
         */
        override fun onPositionChanged(position: Int) {
            if (view == null) return
            binding.recyclerView.scrollToPosition(0)
            if (position == 0) {
                showNoTemplatesText()
            } else {
                hideNoTemplatesText()
            }
        }

        /**
         * The steps run in a fixed order: store the choice, schedule the keyboard hide, notify the
         * listener, pop the screen, then rebind the rows so the check mark moves. If the target
         * controller is not a listener, the safe cast gives null and no one is notified.
         */
        fun onTemplateClicked(template: ObjectTemplate) {
            selectedTemplate = template
            hideKeyboardSoon()
            (targetController as? OnTemplateChangedListener)?.onTemplateChanged(template, true)
            router.popController(this@TemplatePickerFragment)
            notifyDataSetChanged()
        }

        inner class TemplateViewHolder(private val itemBinding: TemplateItemBinding)
            : RecyclerView.ViewHolder(itemBinding.root), EventBindable<ObjectTemplate> {

            lateinit var template: ObjectTemplate

            /**
             * The listener is attached once per holder and reads template at click time, so bind
             * must have run before the row can be tapped.
             */
            init {
                itemBinding.root.setOnClickListener {
                    onTemplateClicked(template)
                }
            }

            /**
             * Rows are matched on field values rather than object identity, so a template restored
             * from the Bundle still shows as selected.
             */
            override fun bind(data: ObjectTemplate, position: Int) {
                template = data
                // A row counts as selected when its id, name and resource all match the selected template
                if (selectedTemplate != null &&
                    template.id == selectedTemplate!!.id &&
                    template.name == selectedTemplate!!.name &&
                    template.resourceId == selectedTemplate!!.resourceId
                ) {
                    itemBinding.checkImageView.show()
                } else {
                    itemBinding.checkImageView.gone()
                }
                itemBinding.nameTextView.text = template.name
            }
        }
    }
}
