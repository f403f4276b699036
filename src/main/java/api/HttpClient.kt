/*
 * Sends server forms through one OkHttp client, either as a url-encoded POST body or as query
 * parameters of a GET. Callers collect fields with FormBuilder and get back the raw Response,
 * leaving status and body checks to them.
 */
package api

import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Sends the forms of the server API over OkHttp.
 */
class HttpClient(private val client: OkHttpClient = OkHttpClient()) {

    class FormBuilder {
        /**
         * Fields keep their insertion order and duplicates, so a name added twice is sent twice.
         */
        val fields: MutableList<Pair<String, String>> = mutableListOf()

        fun add(name: String, value: String): FormBuilder {
            fields.add(name to value)
            return this
        }
    }

    fun post(url: String, form: FormBuilder): Response {
        val body = FormBody.Builder().apply { form.fields.forEach { add(it.first, it.second) } }.build()
        // OkHttp's execute() blocks the calling thread until the reply arrives, so this must not
        // run on the main thread.
        return client.newCall(Request.Builder().url(url).post(body).build()).execute()
    }

    fun get(url: String, form: FormBuilder): Response {
        val httpUrl = url.toHttpUrl().newBuilder().apply {
            form.fields.forEach { addQueryParameter(it.first, it.second) }
        }.build()
        return client.newCall(Request.Builder().url(httpUrl).get().build()).execute()
    }

    /**
     * request, execute, sendJson and sendForm each post the fields as a form body, exactly as post
     * does.
     */
    fun request(url: String, form: FormBuilder): Response = post(url, form)

    fun execute(url: String, form: FormBuilder): Response = post(url, form)

    fun sendJson(url: String, form: FormBuilder): Response = post(url, form)

    fun sendForm(url: String, form: FormBuilder): Response = post(url, form)
}
