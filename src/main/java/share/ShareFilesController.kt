/*
 * A Conductor controller with an empty view. The constructor packs the unit and the files into its
 * args bundle; on attach it builds a text share intent from those args, launches the chooser and
 * pops itself.
 */
package share

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.model.PlaybackUnit
import app.model.VideoFilesModel
import com.bluelinelabs.conductor.Controller
import models.SingleLoginUiState

/**
 * Shares the selected recordings of a unit: the addresses of their files go to the app the user
 * picks, then the screen closes.
 */
class ShareFilesController(args: Bundle) : Controller(args) {

    /**
     * Only the args carry data, so the controller can be rebuilt from its bundle; the files of all
     * items are flattened into one array.
     */
    constructor(unit: PlaybackUnit?, items: List<SingleLoginUiState>) : this(Bundle().apply {
        putParcelable(KEY_UNIT, unit)
        putParcelableArray(KEY_FILES, items.flatMap { it.files }.toTypedArray())
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View = View(container.context)

    override fun onAttach(view: View) {
        super.onAttach(view)
        val unit = args.getParcelable<Parcelable>(KEY_UNIT) as? PlaybackUnit
        // Files without a url are dropped, and each remaining url goes on its own line of the
        // shared text.
        val links = args.getParcelableArray(KEY_FILES).orEmpty().mapNotNull { (it as VideoFilesModel).url }
        if (links.isNotEmpty()) {
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, unit?.name.orEmpty())
                putExtra(Intent.EXTRA_TEXT, links.joinToString("\n"))
            }
            view.context.startActivity(Intent.createChooser(send, unit?.name.orEmpty()))
        }
        // The pop runs even when there are no links, so an empty selection simply closes the
        // screen.
        router.popController(this)
    }

    companion object {
        private const val KEY_UNIT = "unit"
        private const val KEY_FILES = "files"
    }
}
