// Stand-in for the tracking server's OAuth login page and push registration: GET <base>/login.html
// serves the login form; its submit issues a token for the user in the server state whose name and
// password it holds and redirects to redirect_uri?access_token=..&user_name=.. (as the account
// authenticator's WebView expects), else shows the form again with the error.
// user/update_mobile_app keeps an app installation's push token. Part of the stand-in server.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID

object LoginPageHandlers {

    fun registerAll(server: StandInServer) {
        server.page("/login.html") { exchange -> loginPage(server, exchange) }
        server.register("user/update_mobile_app") { call ->
            val user = call.user
            // The push service sends its token; the notifications hub sends the app's id.
            val token = call.json.get("token")?.asString.orEmpty()
            val appId = call.json.get("appId")?.asString.orEmpty()
            val app = call.state.mobileApps.find { it.userId == user.id && it.token == token && it.appId == appId }
                ?: ServerState.MobileApp((call.state.mobileApps.maxOfOrNull { it.id } ?: 0) + 1, user.id, token = token, appId = appId)
                    .also { call.state.mobileApps.add(it) }
            app.name = (call.json.get("name") ?: call.json.get("appName"))?.asString.orEmpty()
            JsonArray().apply {
                add(0)
                add(JsonObject().apply { addProperty("id", app.id) })
            }
        }
    }

    private fun loginPage(server: StandInServer, exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val form = (exchange.requestURI.rawQuery.orEmpty().split("&") + body.split("&")).filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        server.calls.add("login.html")
        val login = form["login"]
        if (login == null) {
            page(exchange, form, null)
            return
        }
        val token = synchronized(server.state) {
            server.state.users.find { it.name == login && it.password == form["password"] }?.let { user ->
                ServerState.Token(
                    h = UUID.randomUUID().toString().replace("-", ""),
                    userId = user.id,
                    app = form["client_id"].orEmpty(),
                    dur = form["duration"]?.toLongOrNull() ?: 0
                ).also { server.state.tokens.add(it) }
            }
        }
        if (token == null) {
            page(exchange, form, "Wrong user name or password")
            return
        }
        val location = form["redirect_uri"].orEmpty() +
            "?access_token=${token.h}&user_name=${URLEncoder.encode(login, "UTF-8")}"
        exchange.responseHeaders.add("Location", location)
        exchange.sendResponseHeaders(302, -1)
        exchange.close()
    }

    /** The login form; it posts back to login.html with the OAuth parameters it was opened with. */
    private fun page(exchange: HttpExchange, form: Map<String, String>, error: String?) {
        val hidden = listOf("client_id", "access_type", "redirect_uri", "duration").joinToString("") {
            """<input type="hidden" name="$it" value="${escape(form[it].orEmpty())}"/>"""
        }
        val html = """<html><head><title>oauth</title></head><body>""" +
            (error?.let { "<p>${escape(it)}</p>" } ?: "") +
            """<form id="oauth" method="post" action="login.html">$hidden""" +
            """<input name="login" value="${escape(form["user"] ?: form["login"].orEmpty())}"/>""" +
            """<input type="password" name="password"/><input type="submit" value="Log in"/></form></body></html>"""
        val reply = html.toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(200, reply.size.toLong())
        exchange.responseBody.use { it.write(reply) }
    }

    private fun escape(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
