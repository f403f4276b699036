/*
 * Implements the settings-side session operations on top of SessionApi and BatchRemote, building
 * each request's params JSON and unwrapping the ApiResponse that comes back. createSession and
 * loginSession log in, adjust the user's created-unit ids and convert the result to SessionData.
 * createSession also resets custom properties through a batch and tags crash reports with the user
 * id. The other methods take an existing sid and list, create or delete tokens or poll events.
 * URLs come from UrlHelper, with logout and the batch sent to baseUrl and everything else to
 * sessionUrl.
 */
package app.session

import android.os.Build
import remote.batch.BatchBuilder
import remote.batch.BatchRemote
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalberix.bravaro.data.model.SessionData
import com.jalberix.bravaro.remote.model.Session
import api.BaseApi
import api.GsonResponseHandler
import org.json.JSONObject
import app.settings.SessionRepository as SessionRemote
import ui.UrlHelper

internal class SessionRepository(
    private val sessionApi: SessionApi,
    private val batchApi: BatchRemote,
    private val url: UrlHelper
) : BaseApi(),
    SessionRemote {

    override fun createSession(applicationId: String, appVersion: Long, token: String): SessionData {
        val json = JsonObject().apply {
            addProperty("token", token)
            addProperty("checkService", "bravaro_mobile_client")
            // appName joins the id, SDK level and app version: applicationId "demo", SDK 34 and
            // appVersion 12 give "mwca.demo.os34.v12".
            addProperty("appName", "mwca.$applicationId.os${Build.VERSION.SDK_INT}.v$appVersion")
        }
        val wSession = unwrap(sessionApi.login(url.sessionUrl(), json.toString()))
        // Custom properties are synced only when the user has an id, and this happens before the
        // created-id merge below.
        wSession.user.id?.let { syncCustomProperties(wSession) }
        // Merges hosting unit ids into the mobile ones; without hosting ids the mobile ids are cleared.
        if (wSession.user.property?.mobileMonitoringUnitsCreatedIds != null) {
            val createdIds = if (wSession.user.property?.hostingMonitoringUnitsCreatedIds != null) {
                wSession.user.property?.mobileMonitoringUnitsCreatedIds
                    ?.union(wSession.user.property!!.hostingMonitoringUnitsCreatedIds!!)!!
            } else {
                emptySet()
            }
            wSession.user.property?.mobileMonitoringUnitsCreatedIds = createdIds.toList()
        }
        // Crash-report tagging may fail without stopping login; a null user id is sent as the text
        // "null".
        try {
            FirebaseCrashlytics.getInstance().setUserId(wSession.user.id.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return wSession.toSessionData()
    }

    override fun getSessionValue(id: Long, sid: String): String {
        val json = JsonObject().apply { addProperty("app", "Video service") }
        // listTokens yields the first token's h, or an empty string when none exists, and the
        // empty case triggers creating a token.
        val preFetchToken = unwrap(sessionApi.listTokens(url.sessionUrl(), json.toString(), sid))
        return if (preFetchToken.isEmpty()) {
            val hashJson = JsonObject().apply {
                addProperty("callMode", "create")
                addProperty("app", "Video service")
                addProperty("dur", 0)
                addProperty("at", 0)
                addProperty("p", "{\"videoKey\":\"\"}")
                addProperty("fl", 0x2700)
            }
            // The created token's h becomes the result, or an empty string if the reply has no h.
            unwrap(sessionApi.updateTokenUnchecked(url.sessionUrl(), hashJson.toString(), sid))
        } else {
            preFetchToken
        }
    }

    override fun clearSessionKey(sid: String) {
        // Uses baseUrl rather than sessionUrl and discards the returned ApiResponse, so a logout
        // error does not reach the caller.
        sessionApi.logout(url.baseUrl(), sid)
    }

    override fun setLoginToken(sid: String) {
        // Only the outcome of the events request matters; its Unit value is dropped.
        unwrap(sessionApi.pollEvents(url.sessionUrl(), sid))
    }

    override fun storeCredentials(token: String, sid: String) {
        unwrap(
            sessionApi.updateTokenVoid(
                url.sessionUrl(),
                JsonObject().apply {
                    // Sends callMode delete with the given token as h, so the token passed in is
                    // the one targeted.
                    addProperty("callMode", "delete")
                    addProperty("h", token)
                }.toString(),
                sid
            )
        )
    }

    override fun buildSessionKey(id: Long, unitsIds: LongArray, sid: String): String {
        val json = JsonObject().apply {
            addProperty("callMode", "create")
            addProperty("app", "locator")
            addProperty("at", 0)
            // dur takes the id argument while at stays 0; p holds the JSON text
            // {"note":"","zones":0,"tracks":0} as a string, not as a nested object.
            addProperty("dur", id)
            addProperty("fl", 0x100)
            val trivialJson = JSONObject().put("note", "").put("zones", 0).put("tracks", 0)
            addProperty("p", trivialJson.toString())
            add(
                "items",
                JsonArray().apply {
                    // Unit ids are copied in order, so unitsIds [5, 8] give items [5, 8].
                    repeat(unitsIds.size) {
                        add(unitsIds[it])
                    }
                }
            )
        }
        // Returns the new token hash, or an empty string when the reply has no h.
        return unwrap(sessionApi.updateToken(url.sessionUrl(), json.toString(), sid))
    }

    override fun loginSession(appId: String, hash: String): SessionData {
        val json = JsonObject().apply {
            addProperty("authHash", hash)
            addProperty("checkService", "bravaro_mobile_client")
            addProperty("operateAs", "")
        }
        val session = unwrap(sessionApi.loginWithAuthHash(url.sessionUrl(), json.toString()))
        // Merges hosting unit ids into the mobile ones; without hosting ids the mobile ids are cleared.
        if (session.user.property?.mobileMonitoringUnitsCreatedIds != null) {
            val createdIds = if (session.user.property?.hostingMonitoringUnitsCreatedIds != null) {
                session.user.property?.mobileMonitoringUnitsCreatedIds
                    ?.union(session.user.property!!.hostingMonitoringUnitsCreatedIds!!)!!
            } else {
                emptySet()
            }
            session.user.property?.mobileMonitoringUnitsCreatedIds = createdIds.toList()
        }
        // Unlike createSession, this path neither syncs custom properties nor tags crash reports.
        return session.toSessionData()
    }

    private fun syncCustomProperties(session: Session) {
        // Proceeds only if at least one of the seven property fields is set; a null property makes
        // the block yield null, which fails the == true test.
        if (session.user.property?.run {
                mapProperties != null || unitIcons != null || unitNames != null ||
                    driverNames != null || geofences != null || trafficLayer != null ||
                    groupUnits != null
            } == true
        ) {
            // Each listed custom property is set to an empty string, and mapOf keeps this
            // insertion order, so the batch sends the requests in it.
            val properties = mapOf(
                "m_mp" to "",
                "m_ui" to "",
                "m_un" to "",
                "m_dn" to "",
                "m_ge" to "",
                "m_mt" to "",
                "m_gu" to ""
            )
            val batch = BatchBuilder()
            properties.entries.forEach {
                batch.addRequestWithMap(
                    svc = "item/update_custom_property",
                    params = mapOf(
                        "itemId" to JsonPrimitive(session.user.id),
                        "name" to JsonPrimitive(it.key),
                        "value" to JsonPrimitive(it.value)
                    ),
                    handler = GsonResponseHandler(Gson())
                )
            }
            try {
                // The batch runs against baseUrl with the new session's id; any exception is
                // caught, so createSession still returns the session.
                unwrap(batchApi.executeBatch(url.baseUrl(), batch, session.sessionId))
            } catch (e: Exception) {
            }
        }
    }

    companion object
}
