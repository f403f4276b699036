package app.video

import app.settings.SessionRepository
import app.settings.SessionSettings

/**
 * The token the video service takes: the user's "Video service" token, made on first use and
 * reused after that (the server keeps it).
 */
class VideoToken(private val remoteSession: SessionRepository, private val sessionLocal: SessionSettings) {

    fun get(): String = remoteSession.getSessionValue(1, sessionLocal.sessionId)
}
