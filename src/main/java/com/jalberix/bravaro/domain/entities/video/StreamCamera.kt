package com.jalberix.bravaro.domain.entities.video

data class StreamCamera(val id: Int, val name: String, val isActive: Boolean = true, var isVisible: Boolean = true)

/**
 * Which video streams of a unit are shown: the main map and each camera.
 */
data class UnitStreamsSettings(
    var isMainMapVisible: Boolean = true,
    var camerasList: MutableList<StreamCamera> = mutableListOf()
)
