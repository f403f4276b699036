package com.jalberix.bravaro.remote.model

/**
 * The reply of a login: eid, wsdk_version, local_version, tm, user, features and the service urls.
 */
class Session(
    val sessionId: String,
    val ajaxVersion: String,
    val localVersion: String,
    val sessionStartTime: Long,
    val user: Item,
    val features: Features,
    val baseUrl: String,
    val videoApiUrl: String,
    val gisSessionId: String?,
    val gisGeocode: String,
    val gisRender: String
)
