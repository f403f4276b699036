package com.jalberix.bravaro.data.repository

/** The video streams shown for a unit, as stored: the main map and each camera. */
data class UnitStreamsSettingsData(val isMapVisible: Boolean = true, val camerasList: List<StreamCameraData> = emptyList()) {
    data class StreamCameraData(val id: Int, val name: String, val isEnabled: Boolean, val isVisible: Boolean, val isMapVisibleOnFullScreen: Boolean?)
}
