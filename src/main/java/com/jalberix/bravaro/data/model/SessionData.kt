package com.jalberix.bravaro.data.model

/**
 * A logged-in session as the app keeps it.
 */
data class SessionData(
    val sessionId: String,
    val ajaxVersion: String,
    val localVersion: String,
    val sessionStartTime: Long,
    val user: UserData,
    val baseUrl: String,
    val videoApiUrl: String,
    val gisSessionId: String?,
    val gisGeocode: String,
    val gisRender: String
)
