/*
 * Implements the notification calls over HttpClient. Each single call runs through runRequest and
 * ends in a private helper that form-posts svc, params and sid to the ajax endpoint under the
 * given base URL. A reply with a successful status is turned into either a value or a server error
 * inside ApiResponse, and a failed status goes to handleError. The batch variant only collects
 * resource/update_notification requests and sends nothing itself.
 */
package com.jalberix.bravaro.remote.api.notifications

import remote.batch.BatchBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.bravaro.remote.model.MobileAppModel
import com.jalberix.bravaro.remote.parser.ResourceDataParser
import com.jalberix.bravaro.remote.parser.parseJson
import api.ApiBase
import api.ApiResponse
import api.GsonResponseHandler
import api.HttpClient
import api.ResponseErrors

class NotificationApiImpl constructor(private val client: HttpClient) : ApiBase(), NotificationApi {

    override fun getNotificationTemplates(endpoint: String, paramsJson: String, sid: String): ApiResponse<List<NotificationTemplateDetailed>> =
            runRequest { requestNotificationData(endpoint, this, paramsJson, sid) }

    override fun getDataFlags(resourceId: Long, apiUrl: String, paramsJson: String, sid: String): ApiResponse<List<ResourceData>> =
            runRequest { requestDataFlags(apiUrl, this, resourceId, paramsJson, sid) }

    override fun updateNotifications(params: List<JsonObject>): BatchBuilder {
        val builder = BatchBuilder()
        // Each request gets its own GsonResponseHandler and the same service name; unlike the
        // single calls, no base URL or sid is added here.
        params.forEach { p -> builder.addRequest("resource/update_notification", p, GsonResponseHandler(Gson())) }

        return builder
    }

    override fun updateNotification(endpoint: String, paramsJson: String, sid: String): ApiResponse<Unit> =
            runRequest { requestNotificationUpdate(endpoint, this, paramsJson, sid) }

    override fun getMobileApp(endpoint: String, paramsJson: String, sid: String): ApiResponse<MobileAppModel> =
            runRequest { requestMobileApp(endpoint, this, paramsJson, sid) }

    /**
     * Calls core/update_data_flags and hands the whole reply to ResourceDataParser, passing
     * resourceId along with it.
     */
    private fun requestDataFlags(baseUrl: String, api: NotificationApiImpl, resourceId: Long, params: String, sid: String): ApiResponse<List<ResourceData>> {
        val url = baseUrl + "/bravaro/ajax.html"
        val builder = HttpClient.FormBuilder()
        builder.add("svc", "core/update_data_flags")
        builder.add("params", params)
        builder.add("sid", sid)

        val response = api.client.execute(url, builder)

        if (response.isSuccessful) {
            return ResourceDataParser(Gson(), resourceId).parse(response)
        } else {
            // handleError cannot return normally, because this branch has no return value, so a
            // failed status never yields a value from this helper.
            api.handleError(response)
        }
    }

    private fun requestNotificationUpdate(baseUrl: String, api: NotificationApiImpl, params: String, sid: String): ApiResponse<Unit> {
        val url = baseUrl + "/bravaro/ajax.html"
        val builder = HttpClient.FormBuilder()
        builder.add("svc", "resource/update_notification")
        builder.add("params", params)
        builder.add("sid", sid)

        val response = api.client.execute(url, builder)

        // A successful status alone does not mean the update took effect, because the body may
        // still carry a server error code, which is checked before Unit is reported.
        if (response.isSuccessful) {
            val jsonString = response.body
            //select error code if exists
            val jsonArray = jsonString?.run { parseJson(this) }
            val error = ResponseErrors.parse(jsonArray)
            return if (error != null) {
                ApiResponse(error)
            } else {
                ApiResponse(Unit)
            }
        } else {
            api.handleError(response)
        }
    }

    /**
     * Registers or updates the mobile app through user/update_mobile_app and reads the reply as a
     * JSON array of at least two elements.
     */
    private fun requestMobileApp(baseUrl: String, api: NotificationApiImpl, params: String, sid: String): ApiResponse<MobileAppModel> {
        val url = baseUrl + "/bravaro/ajax.html"
        val builder = HttpClient.FormBuilder()
        builder.add("svc", "user/update_mobile_app")
        builder.add("params", params)
        builder.add("sid", sid)

        val response = api.client.execute(url, builder)

        //the model is in the 2nd element of the array; when it is null, only the value of the 1st element is kept
        val elements = response.body?.run { parseJson(this) }
        if (response.isSuccessful) {
            // A successful reply must have a body that parses to a JSON array with two or more
            // elements; otherwise the !!, the asJsonArray call or the index access throws.
            val array = elements!!.asJsonArray
            // For example, a reply of [42, null] yields MobileAppModel(42), while in [42, {...}]
            // the 42 is ignored and the object is deserialized with Gson.
            val model: MobileAppModel = if (array[1].isJsonNull) {
                MobileAppModel(array[0].asLong)
            } else {
                Gson().fromJson<MobileAppModel>(array[1].asJsonObject,
                        object : TypeToken<MobileAppModel>() {}.type)
            }

            return ApiResponse(model)
        } else {
            api.handleError(response)
        }
    }

    /**
     * Fetches templates through resource/get_notification_data; parsing, including the
     * server-error check, is done by parseDetailedTemplates in NotificationTemplateParser.
     */
    private fun requestNotificationData(baseUrl: String, api: NotificationApiImpl, params: String, sid: String): ApiResponse<List<NotificationTemplateDetailed>> {
        val url = baseUrl + "/bravaro/ajax.html"
        val builder = HttpClient.FormBuilder()
        builder.add("svc", "resource/get_notification_data")
        builder.add("params", params)
        builder.add("sid", sid)

        val response = api.client.execute(url, builder)

        if (response.isSuccessful) {
            return parseDetailedTemplates(response)
        } else {
            api.handleError(response)
        }
    }

}
