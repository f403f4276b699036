/*
 * Declares the server calls for notification templates, resource data flags, notification updates
 * and mobile app registration; each single call returns an ApiResponse holding either a result or
 * an error.
 */
package com.jalberix.bravaro.remote.api.notifications

import remote.batch.BatchBuilder
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.bravaro.remote.model.MobileAppModel
import api.ApiResponse

interface NotificationApi {

    fun getNotificationTemplates(endpoint: String, paramsJson: String, sid: String): ApiResponse<List<NotificationTemplateDetailed>>

    fun getDataFlags(resourceId: Long, apiUrl: String, paramsJson: String, sid: String): ApiResponse<List<ResourceData>>

    /**
     * Builds a batch instead of sending anything, with one entry per params object.
     */
    fun updateNotifications(params: List<JsonObject>): BatchBuilder

    fun updateNotification(endpoint: String, paramsJson: String, sid: String): ApiResponse<Unit>

    fun getMobileApp(endpoint: String, paramsJson: String, sid: String): ApiResponse<MobileAppModel>
}
