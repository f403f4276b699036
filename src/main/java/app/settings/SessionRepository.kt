/*
 * Declares the session operations an implementation must supply: creating or logging in a session,
 * storing credentials and tokens, and building or reading session keys.
 */
package app.settings

import com.jalberix.bravaro.data.model.SessionData

interface SessionRepository {
   fun  clearSessionKey(session : String)
   fun  setLoginToken(token : String)
   fun storeCredentials(session : String , credentials: String)
   fun createSession(version:String, iconSize: Long, language : String) : SessionData
    fun  loginSession(token: String, login :String) : SessionData
    fun buildSessionKey(ids: Long, checksum: LongArray, type: String) : String
    fun getSessionValue(ids: Long, checksum: String) : String
}
