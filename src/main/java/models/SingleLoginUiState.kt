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
