// Stand-in for the tracking server: a local HTTP server on a free port that answers the app's
// calls (POST <base>/bravaro/ajax.html with svc, params, sid; core/batch; /avl_evts) from the
// in-memory ServerState. Areas add their svc handlers with register(svc) { call -> reply }.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * One call of a service: its params, the caller's session (null before login) and the state.
 */
class ServiceCall(val params: JsonElement, val sessionId: String?, val state: ServerState, val server: StandInServer) {

    val json: JsonObject
        get() = if (params.isJsonObject) params.asJsonObject else JsonObject()

    /** The caller's session; a call without a valid one is refused with error 1. */
    val session: ServerState.Session
        get() = sessionId?.let { state.sessions[it] } ?: throw ServiceError(ServiceError.INVALID_SESSION)

    val user: ServerState.User
        get() = state.user(session.userId) ?: throw ServiceError(ServiceError.INVALID_SESSION)

    fun long(key: String): Long = json.get(key)?.asLong ?: throw ServiceError(ServiceError.INVALID_INPUT)

    fun string(key: String): String = json.get(key)?.asString ?: throw ServiceError(ServiceError.INVALID_INPUT)
}

/**
 * A refused call: the reply is {"error": code}.
 */
class ServiceError(val code: Int) : RuntimeException("error $code") {
    companion object {
        const val INVALID_SESSION = 1
        const val INVALID_SERVICE = 2
        const val INVALID_INPUT = 4
        const val ACCESS_DENIED = 7
        const val INVALID_LOGIN = 8
    }
}

fun interface ServiceHandler {
    fun handle(call: ServiceCall): JsonElement
}

class StandInServer(val state: ServerState = ServerState.load(ServerState.seedFile())) {

    private val handlers = mutableMapOf<String, ServiceHandler>()
    private val pages = mutableMapOf<String, HttpHandler>()
    private var http: HttpServer? = null

    /** Requests received, in order, as "svc" (or the path for non-ajax calls). */
    val calls: MutableList<String> = mutableListOf()

    init {
        CoreHandlers.registerAll(this)
        ItemHandlers.registerAll(this)
        TrackHandlers.registerAll(this)
        GeoHandlers.registerAll(this)
        NotificationHandlers.registerAll(this)
        HistoryHandlers.registerAll(this)
        VideoHandlers.registerAll(this)
        LoginPageHandlers.registerAll(this)
    }

    /** Adds a plain page beside the services (e.g. /login.html); it answers the whole exchange. */
    fun page(path: String, handler: HttpHandler) {
        pages[path] = handler
    }

    /**
     * Adds (or replaces) the handler of a service; names are kept without a leading "/".
     */
    fun register(svc: String, handler: ServiceHandler) {
        handlers[svc.trimStart('/')] = handler
    }

    val url: String
        get() = "http://127.0.0.1:${http!!.address.port}"

    fun start(): StandInServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/bravaro/ajax.html") { exchange -> respond(exchange) { form -> ajax(form) } }
        server.createContext("/avl_evts") { exchange -> respond(exchange) { form -> events(form["sid"]) } }
        pages.forEach { (path, handler) -> server.createContext(path, handler) }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /**
     * Runs one service as the app would call it; used by core/batch for each entry.
     */
    fun call(svc: String, params: JsonElement, sessionId: String?): JsonElement {
        val name = svc.trimStart('/')
        calls.add(name)
        val handler = handlers[name] ?: return error(ServiceError.INVALID_SERVICE)
        return try {
            synchronized(state) { handler.handle(ServiceCall(params, sessionId, state, this)) }
        } catch (e: ServiceError) {
            error(e.code)
        } catch (e: RuntimeException) {
            error(ServiceError.INVALID_INPUT)
        }
    }

    private fun ajax(form: Map<String, String>): JsonElement {
        val svc = form["svc"] ?: return error(ServiceError.INVALID_SERVICE)
        val params = form["params"]?.let { JsonParser.parseString(it) } ?: JsonObject()
        return call(svc, params, form["sid"])
    }

    private fun events(sessionId: String?): JsonElement {
        calls.add("avl_evts")
        return synchronized(state) {
            val session = sessionId?.let { state.sessions[it] } ?: return@synchronized error(ServiceError.INVALID_SESSION)
            JsonObject().apply {
                addProperty("tm", state.now())
                add("events", JsonArray().apply { session.events.forEach { add(it) } })
                session.events.clear()
                add("states", JsonObject().apply {
                    session.subscribedUnits.forEach { id -> state.unit(id)?.let { add(id.toString(), ItemHandlers.unitState(it)) } }
                })
            }
        }
    }

    private fun respond(exchange: HttpExchange, answer: (Map<String, String>) -> JsonElement) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val query = exchange.requestURI.rawQuery.orEmpty()
        val form = (query.split("&") + body.split("&")).filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val reply = answer(form).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, reply.size.toLong())
        exchange.responseBody.use { it.write(reply) }
    }

    companion object {
        fun error(code: Int): JsonElement = JsonObject().apply { addProperty("error", code) }
    }
}
