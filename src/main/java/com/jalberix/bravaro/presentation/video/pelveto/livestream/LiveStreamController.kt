/*
 * Keeps the unit id and the unit in its Bundle args so Conductor can recreate it, builds a
 * scrolling vertical column when the view is created, and fills that column when the presenter
 * calls showSettings. On attach it takes the presenter once from the host activity, attaches
 * itself, passes the unit if one was given and asks for the streams. On detach it stops every
 * player before detaching, and setBusy either reloads or stops the streams.
 */
package com.jalberix.bravaro.presentation.video.pelveto.livestream

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import app.model.PlaybackUnit
import app.ui.BaseMvpView
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import standin.video.PlaceholderPlayerView
import util.dpToPx

/**
 * The live page of the unit video screen: a player per camera that is enabled and shown. It gets
 * its presenter from the host activity (LiveStreamPresenter.Provider) when attached.
 */
class LiveStreamController(args: Bundle) : Controller(args), LivestreamView, BaseMvpView {

    constructor(unitId: Long, unitName: String?, unit: PlaybackUnit?) : this(Bundle().apply {
        putLong(KEY_UNIT_ID, unitId)
        putString(KEY_UNIT_NAME, unitName)
        putParcelable(KEY_UNIT, unit)
    })

    private val unitId: Long = args.getLong(KEY_UNIT_ID)
    /**
     * A missing entry, or one that is not a PlaybackUnit, gives null, and attach then skips
     * onCameraSelected.
     */
    private val unit: PlaybackUnit? = args.getParcelable<Parcelable>(KEY_UNIT) as? PlaybackUnit
    private var presenter: LiveStreamPresenter? = null
    private var players: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val players = LinearLayout(container.context).apply { orientation = LinearLayout.VERTICAL }
        this.players = players
        return ScrollView(container.context).apply { addView(players) }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The presenter is kept across attaches. If the activity is not a Provider, it stays null
        // and attach does nothing else.
        presenter = presenter ?: (activity as? LiveStreamPresenter.Provider)?.getLiveStreamPresenter()
        presenter?.let {
            it.attachView(this)
            unit?.let { unit -> it.onCameraSelected(unit) }
            it.loadStreams(unitId)
        }
    }

    override fun onDetach(view: View) {
        // Players are stopped before detachView, so no stream keeps playing after the view leaves.
        onDeselected()
        presenter?.detachView()
        super.onDetach(view)
    }

    override fun showData(entityListItem: PlaybackUnit?) {}

    override fun showSettings(streamsSettings: UnitStreamsSettings) {
        val players = players ?: return
        // Every call rebuilds the column from scratch. Only cameras that are both enabled and
        // visible get a 200 dp player, started at once with the presenter's URL for its id.
        players.removeAllViews()
        streamsSettings.camerasList.filter { it.isEnabled && it.isVisible }.forEach { camera ->
            val player = PlaceholderPlayerView(players.context).apply {
                chId = camera.id
                title = camera.name
            }
            players.addView(player, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200f.dpToPx()))
            player.play(presenter?.streamUrl(camera.id))
        }
    }

    /** Re-lists the streams when the page becomes active; stops them when it goes. */
    override fun setBusy(busy: Boolean) {
        if (busy) presenter?.loadStreams(unitId) else onDeselected()
    }

    /** Stops the streams when another page is selected. */
    fun onDeselected() {
        val players = players ?: return
        (0 until players.childCount).forEach { (players.getChildAt(it) as? PlaceholderPlayerView)?.stop() }
    }

    companion object {
        private const val KEY_UNIT_ID = "UnitId"
        private const val KEY_UNIT_NAME = "UnitName"
        private const val KEY_UNIT = "unit"
    }
}
