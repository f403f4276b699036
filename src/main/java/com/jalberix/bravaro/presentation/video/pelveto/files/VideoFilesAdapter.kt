/*
 * Binds each VideoFilesModel to a PlaceholderPlayerView inside a FrameLayout whose height is three
 * quarters of half the list's width. Binding labels the player with the unit's camera name for the
 * file's position, and falls back to a plain camera for that id. The ViewHolder methods drive its
 * player: play, pause, seek for a preview, and seek back to 0.
 */
package com.jalberix.bravaro.presentation.video.pelveto.files

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.PlaybackUnit
import app.model.VideoFilesModel
import com.poweriotsolutions.powernav.R
import standin.video.PlaceholderPlayerView

/**
 * The preview grid: a player per camera file. The first file reports its camera and length (ms)
 * through updateTime; a tap opens the file, a file without an address shows a message instead.
 */
class VideoFilesAdapter(
    private val unitModel: PlaybackUnit,
    private val loadFile: (VideoFilesModel) -> Unit,
    private val updateTime: (Long, Long) -> Unit,
    private val showMessage: (String) -> Unit
) : RecyclerView.Adapter<VideoFilesAdapter.ViewHolder>() {

    private var files: List<VideoFilesModel> = emptyList()

    fun refresh(files: List<VideoFilesModel>) {
        this.files = files
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = FrameLayout(parent.context).apply {
            // Integer steps: a width of 1080 gives 540, then 405 px. The width is read at
            // creation, so a later width change does not resize rows already made.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.width / 2 * 3 / 4)
        }
        val stream = PlaceholderPlayerView(parent.context)
        root.addView(stream, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return ViewHolder(Binding(root, stream))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = files[position]
        val context = holder.itemView.context
        holder.binding.stream.chId = file.getPosition()
        holder.binding.stream.title = unitModel.videoSettings?.cameras?.firstOrNull { it.id == file.getPosition() }?.getName(context)
            ?: PlaybackUnit.Camera(file.getPosition()).getName(context)
        holder.itemView.setOnClickListener {
            if (file.url == null) showMessage(context.getString(R.string.something_went_wrong_try_again))
            else loadFile(file)
        }
        // Only the row at position 0 reports, with its camera position and its length: end minus
        // start in seconds, scaled to ms, so 100 to 160 gives 60000. It fires again on every
        // rebind of that row.
        if (position == 0) updateTime(file.getPosition().toLong(), (file.endTime - file.getStartTime()) * 1000)
    }

    class Binding(val root: FrameLayout, val stream: PlaceholderPlayerView)

    inner class ViewHolder(val binding: Binding) : RecyclerView.ViewHolder(binding.root) {

        fun playStream(file: VideoFilesModel) = binding.stream.play(file.url)

        fun pauseStream() = binding.stream.pause()

        /** Shows the frame at seek (s into the file), then reports this file's index. */
        fun previewStream(seek: Int, position: Int, onPreviewed: (Int) -> Unit) {
            binding.stream.seekTo(seek * 1000L)
            // The index reported is that of the first file whose camera position matches, or -1 if
            // none does.
            onPreviewed(files.indexOfFirst { it.getPosition() == position })
        }

        fun finishPreview() = binding.stream.seekTo(0)
    }
}
