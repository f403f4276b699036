package com.jalberix.bravaro.domain.entities.video

import java.io.Serializable

/** A camera of a unit: whether it streams, is shown, and keeps the map on the full screen view. */
data class StreamCamera(
    val id: Int,
    val name: String,
    val isEnabled: Boolean = true,
    var isVisible: Boolean = true,
    val isMapVisibleOnFullScreen: Boolean? = null
) : Serializable

/**
 * Which video streams of a unit are shown: the main map and each camera.
 */
data class UnitStreamsSettings(
    var isMainMapVisible: Boolean = true,
    var camerasList: MutableList<StreamCamera> = mutableListOf()
) : Serializable
