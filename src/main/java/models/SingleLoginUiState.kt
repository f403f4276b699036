package models

import app.model.VideoFilesModel

/**
 * A row of a unit's files list: one recording (start in s, tag) with a file per camera.
 */
class SingleLoginUiState(
    val startTime: Long,
    val tag: String?,
    val files: List<VideoFilesModel>,
    var isSelected: Boolean = false
)

/** The recordings with this tag; a blank tag keeps them all. */
fun List<SingleLoginUiState>.withTag(tag: String?): List<SingleLoginUiState> =
    if (tag.isNullOrBlank()) this else filter { it.tag == tag }
