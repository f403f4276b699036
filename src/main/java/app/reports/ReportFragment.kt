/*
 * Keeps the chosen template and item both in its properties and in the controller's args. A
 * recreated controller reads both back from args when it is built. Each picker callback updates a
 * property, writes both to args and then redraws the two rows. The row views exist only between
 * onCreateView and onDestroyView, and showChoice skips them when they are absent.
 */
package app.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.poweriotsolutions.powernav.R

/**
 * The reports tab: the chosen report template and the object it runs on. A tap on either opens its
 * picker, which hands the choice back. A template that names another kind of object clears the
 * chosen object. The tab may be opened with an object chosen (result).
 */
class ReportFragment(args: Bundle) : Controller(args),
    TemplatePickerFragment.OnTemplateChangedListener,
    ObjectSelectFragment.SelectionListener {

    /**
     * Only an ItemModel is kept. Any other result, or null, stores null under the key, so item
     * starts empty.
     */
    constructor(result: Any?) : this(Bundle().apply { putParcelable(KEY_ITEM, result as? ItemModel) })

    var template: ObjectTemplate? = args.getParcelable(KEY_TEMPLATE)
        private set
    var item: ItemModel? = args.getParcelable(KEY_ITEM)
        private set

    private var templateView: TextView? = null
    private var itemView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        templateView = TextView(context).apply {
            // template and item are read when the click happens, so each picker opens on the
            // current choice and reports back to this controller.
            setOnClickListener { router.pushController(RouterTransaction.with(TemplatePickerFragment(template, item, this@ReportFragment))) }
        }
        itemView = TextView(context).apply {
            setOnClickListener { router.pushController(RouterTransaction.with(ObjectSelectFragment(item, template, this@ReportFragment))) }
        }
        showChoice()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // 16dp converted to pixels; e.g. a density of 2.0 gives 32 px.
            val padding = (16 * resources.displayMetrics.density).toInt()
            listOf(templateView, itemView).forEach { row -> row!!.setPadding(padding, padding, padding, padding); addView(row) }
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Clearing the rows lets later callbacks update only the properties and args while no view
        // exists.
        templateView = null
        itemView = null
    }

    override fun onTemplateChanged(template: ObjectTemplate?, isUserAction: Boolean) {
        this.template = template
        // A null template counts as UNITS, so any chosen item whose type differs from the expected
        // kind is dropped.
        val kind = template?.itemType ?: ItemType2.UNITS
        if (item?.type != kind) item = null
        keepChoice()
    }

    override fun itemChanged(item: ItemModel, isExpand: Boolean) {
        this.item = item
        keepChoice()
    }

    private fun keepChoice() {
        // Writing to args carries the choice across recreation, because both properties are first
        // read from args.
        args.putParcelable(KEY_TEMPLATE, template)
        args.putParcelable(KEY_ITEM, item)
        showChoice()
    }

    private fun showChoice() {
        // resources is null while the controller is not attached, and the rows are then left
        // unchanged.
        val resources = resources ?: return
        templateView?.text = "${resources.getString(R.string.report_template)}: ${template?.name.orEmpty()}"
        itemView?.text = "${resources.getString(R.string.reports_object)}: ${item?.name.orEmpty()}"
    }

    companion object {
        private const val KEY_TEMPLATE = "template"
        private const val KEY_ITEM = "item"
    }
}
