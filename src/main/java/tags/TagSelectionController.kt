package tags

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.events.registrationTitleRes
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.data.model.TriggerType
import com.poweriotsolutions.powernav.R
import util.dpToPx

/**
 * Picks the tag that a list is filtered by: all tags, or one of the notification triggers (the
 * tag a recording carries), named as the unit history names them. The choice goes to the listener (the controller that opened it), then the screen closes.
 */
class TagSelectionController(args: Bundle) : Controller(args) {

    enum class Mode { MODE_FILES }

    interface Listener {
        /** A blank tag stands for all tags. */
        fun setTagFilter(tag: String)
    }

    constructor(listener: Listener, mode: Mode, tag: String?) : this(Bundle().apply {
        putString(KEY_MODE, mode.name)
        putString(KEY_TAG, tag)
    }) {
        (listener as? Controller)?.let { targetController = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        val current = args.getString(KEY_TAG).orEmpty()
        val tags = listOf("" to context.getString(R.string.all_tags)) +
            TriggerType.entries.map { it.value to context.getString(it.registrationTitleRes()) }.distinctBy { it.second }
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        tags.forEach { (tag, label) ->
            list.addView(TextView(context).apply {
                text = label
                setPadding(16f.dpToPx(), 12f.dpToPx(), 16f.dpToPx(), 12f.dpToPx())
                if (tag == current) setTypeface(typeface, Typeface.BOLD)
                setOnClickListener {
                    (targetController as? Listener)?.setTagFilter(tag)
                    router.popController(this@TagSelectionController)
                }
            })
        }
        return ScrollView(context).apply { addView(list) }
    }

    companion object {
        private const val KEY_MODE = "mode"
        private const val KEY_TAG = "tag"
    }
}
