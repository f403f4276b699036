/*
 * Converts a remote Session into SessionData, copying fields one to one except user, which
 * ItemMapper builds together with features.
 */
package app.session

import com.jalberix.bravaro.data.model.SessionData
import com.jalberix.bravaro.remote.item.ItemMapper
import com.jalberix.bravaro.remote.model.Session

/**
 * Named arguments bind each value to its field regardless of SessionData's parameter order.
 */
internal fun Session.toSessionData(): SessionData =
    SessionData(
        sessionId = sessionId,
        ajaxVersion = ajaxVersion,
        localVersion = localVersion,
        sessionStartTime = sessionStartTime,
        user = ItemMapper.toItem(user, features),
        baseUrl = baseUrl,
        videoApiUrl = videoApiUrl,
        gisSessionId = gisSessionId,
        gisGeocode = gisGeocode,
        gisRender = gisRender
    )
