/*
 * Shows a searchable list of units, groups, geofences or geofence groups and hands the picked item
 * back to the controller that opened it. The current selection and template come from the typed
 * constructor, or from the args bundle when the screen is rebuilt, and the stored item type sets
 * the toolbar title and the search category. Loading goes through the presenter on a focus change
 * or refresh, and the presenter answers with showItems or showEmptyState, which swap the progress
 * bar for the list. Typing filters the adapter, and tapping a row reports the item to the target
 * controller and pops this screen.
 */
package app.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ObjectItemBinding
import app.binding.ObjectSelectBinding
import app.model.IconMapper
import app.common.BaseListAdapter
import app.common.EventBindable
import util.dimensionPixelSize
import util.hide as gone
import util.invisible
import util.show as visible
import util.setVisible as visibleIf
import app.ui.BaseViewStateScreen
import com.jalberix.bravaro.presentation.support.views.SearchView
import com.poweriotsolutions.powernav.R
import androidx.core.view.ViewCompat
import com.bluelinelabs.conductor.Controller

/**
 * T ties the listener to a controller that implements SelectionListener, but the row click reads
 * targetController back with a safe cast, because a rebuilt screen only runs the bundle
 * constructor.
 */
class ObjectSelectFragment<T> : BaseViewStateScreen<ObjectSelectView, ObjectSelectPresenter, ObjectSelectModel>, ObjectSelectView
        where T : Controller, T : ObjectSelectFragment.SelectionListener {

    private lateinit var binding: ObjectSelectBinding
    // Kept as the enum name so it fits in the args bundle; it stays UNITS when no template gives a
    // type.
    private var itemType: String = ItemType2.UNITS.name
    private val adapter = ItemAdapter()
    // Size of the last list passed to showItems, sent to the presenter on search focus; it is 0
    // until the first load.
    private var itemCount = 0
    // The row whose id and parentId both match this gets the check mark; null leaves every row
    // unchecked.
    private var selectedItemModel: ItemModel? = null
    private var selectedTemplate: ObjectTemplate? = null

    // The same three values go into args under keys the bundle constructor reads back, so both
    // paths end with the same state. With a null template, itemType becomes "UNITS".
    constructor(selectedItemModel: ItemModel?, selectedTemplate: ObjectTemplate?, listener: T) : super() {
        this.selectedItemModel = selectedItemModel
        this.selectedTemplate = selectedTemplate
        itemType = selectedTemplate?.itemType?.name ?: ItemType2.UNITS.name
        args.putParcelable("selectedItemModel", selectedItemModel)
        args.putParcelable("selectedTemplate", selectedTemplate)
        args.putString("itemType", itemType)
        targetController = listener
    }

    // A bundle without "itemType" falls back to UNITS, the same default the typed constructor
    // uses.
    constructor(args: Bundle) : super(args) {
        selectedItemModel = args.getParcelable("selectedItemModel")
        selectedTemplate = args.getParcelable("selectedTemplate")
        itemType = args.getString("itemType", ItemType2.UNITS.name)
    }

    interface SelectionListener {
        /**
         * isExpand defaults to false, and a row click passes true.
         */
        fun itemChanged(item: ItemModel, isExpand: Boolean = false)
    }

    // Each focus change starts a new load and shows the progress bar until the presenter calls
    // back.
    override fun onFocusChanged(focused: Boolean) {
        showLoading(true)
        getPresenter().loadItems(selectedTemplate, selectedItemModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = ObjectSelectBinding.inflate(inflater, container, false)

        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        binding.toolbar.title = when(ItemType2.valueOf(itemType)) {
            ItemType2.UNITS -> resources?.getString(R.string.reports_object)
            ItemType2.GROUPS -> resources?.getString(R.string.group)
            ItemType2.GEOFENCES -> resources?.getString(R.string.geofences)
            ItemType2.GEOFENCES_GROUPS -> resources?.getString(R.string.geofences_groups)
            else -> throw IllegalArgumentException("Invalid ItemType = $itemType")
        }

        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(binding.root.context)
            this.adapter = this@ObjectSelectFragment.adapter
            // Any change of scroll state, such as the start of a drag, schedules the keyboard to
            // hide so it does not cover the list.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboardSoon()
                }
            })
        }

        binding.searchView.setOnSearchFocusChangeListener { _, b ->
            if (b) {
                // Only a gain of focus is reported, with a category string and the loaded item
                // count; a type not listed here sends an empty string.
                presenter.onSearchFocused(when(ItemType2.valueOf(itemType)) {
                    ItemType2.UNITS -> "units"
                    ItemType2.GROUPS -> "unitgroups"
                    ItemType2.GEOFENCES -> "geofences"
                    ItemType2.GEOFENCES_GROUPS -> "geofencegroups"
                    else  -> ""
                }, itemCount)
            }
        }

        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryChanged(query: String) {
                // The result of filtering reaches the empty message through the adapter's
                // onPositionChanged.
                adapter.filter.filter(query)
            }
        })

        // Keep the content clear of the system bars at the top and bottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val lp = view.layoutParams as ViewGroup.MarginLayoutParams
            // The margins take the bar sizes, and the insets are then consumed so child views do
            // not pad for them a second time.
            lp.bottomMargin = insets.systemWindowInsetBottom
            lp.topMargin = insets.systemWindowInsetTop
            insets.consumeSystemWindowInsets()
        }

        return binding.root
    }

    override fun createPresenter(): ObjectSelectPresenter {
        return component.objectSelectPresenter()
    }

    override fun createViewState(): ObjectSelectModel {
        return ObjectSelectModel()
    }

    override fun showEmptyState() {
        // Presenter callbacks can arrive while there is no view, and binding would then be unset
        // or belong to an old view.
        if (view == null) return

        adapter.setItems(emptyList())
        binding.noObjectsTextView.visible()

        showLoading(false)
    }

    fun showLoading(isLoading: Boolean) {
        // binding is set only in onCreateView, so nothing is touched while there is no view.
        if (view == null) return

        visibleIf(isLoading, binding.progressBar)
        visibleIf(!isLoading, binding.recyclerView)
    }

    override fun onRefresh() {
        showLoading(true)
        getPresenter().loadItems(selectedTemplate, selectedItemModel)
    }

    override fun showItems(items: List<ItemModel>) {
        if (view == null) return

        // Updated even for an empty list, so a later search focus reports 0.
        itemCount = items.size

        if (items.isNotEmpty()) {
            adapter.setItems(items)
        } else {
            binding.noObjectsTextView.visible()
        }

        showLoading(false)
    }

    inner class ItemAdapter : BaseListAdapter<ItemAdapter.ItemViewHolder, ItemModel>() {

        /**
         * Gets the size after a change, so a query that matches nothing shows the empty message
         * and widening it hides the message again.
         */
        override fun onPositionChanged(size: Int) {
            if (size == 0) {
                binding.noObjectsTextView.visible()
            } else {
                binding.noObjectsTextView.gone()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding = ObjectItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemViewHolder(binding)
        }

        inner class ItemViewHolder(private val binding: ObjectItemBinding)
            : RecyclerView.ViewHolder(binding.root), EventBindable<ItemModel> {

            /**
             * Set in bind. The click listener reads it, so a row must be bound before it can
             * be clicked.
             */
            lateinit var item: ItemModel

            init {
                // The check mark is shown and the listener told before the screen is popped, so
                // the item reaches the target first.
                binding.root.setOnClickListener {
                    hideKeyboardSoon()
                    binding.checkImageView.visible()
                    (targetController as? SelectionListener)?.itemChanged(item, true)
                    router.popController(this@ObjectSelectFragment)
                }
            }

            override fun bind(item: ItemModel, position: Int) {
                this.item = item

                // Both ids must match, so an item with the same id under another parent stays
                // unchecked. The check image is made invisible rather than gone so the row keeps
                // its width.
                if (selectedItemModel?.id == item.id && selectedItemModel?.parentId == item.parentId) {
                    binding.checkImageView.visible()
                } else {
                    binding.checkImageView.invisible()
                }

                // A geofence without an icon URL gets a local drawable picked from iconType, with
                // null treated as 0. Other rows load from the URL with the default car drawable at
                // the list image size.
                if (this.item.type == ItemType2.GEOFENCES && this.item.iconUrl == null) {
                    binding.unitIconImageView.setImageDrawable(binding.root.context.getDrawable(IconMapper.drawableFor(this.item.iconType ?: 0)))
                } else {
                    binding.unitIconImageView.loadIcon(this.item.iconUrl, R.drawable.ic_car_default,
                            binding.root.context.dimensionPixelSize(R.dimen.default_list_item_image_size))
                }

                // Geofence group rows have no icon.
                visibleIf(this.item.type != ItemType2.GEOFENCES_GROUPS, binding.unitIconImageView)

                // Group rows wrap the name in brackets, so "Fleet" shows as "[ Fleet ]".
                if (this.item.type == ItemType2.GROUPS || this.item.type == ItemType2.GEOFENCES_GROUPS) {
                    binding.nameTextView.setText("[ ${this.item.name} ]")
                } else {
                    binding.nameTextView.setText(this.item.name)
                }
            }
        }
    }
}
