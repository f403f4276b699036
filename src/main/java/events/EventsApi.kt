/*
 * Contract for unit event subscriptions and event fetching: the subscription methods take a
 * BatchBuilder to add a request to and return a BatchBuilder, while the fetch methods take an
 * endpoint, JSON params and sid and return an ApiResponse.
 */
package events

import api.ApiResponse
import remote.batch.BatchBuilder
import com.jalberix.bravaro.data.model.Event

public interface EventsApi {

    fun subscribeUnits(
        builder: BatchBuilder,
        unitsToSubscribe: Set<Long>,
        withEventFlags: Boolean
    ): BatchBuilder

    fun subscribeUnitsExtended(
        builder: BatchBuilder,
        unitsToSubscribe: Set<Long>,
        withEventFlags: Boolean
    ): BatchBuilder

    fun unsubscribeUnits(builder: BatchBuilder, unitsToUnsubscribe: Set<Long>): BatchBuilder

    fun getPackedMessages(endpoint: String, paramsJson: String, sid: String): ApiResponse<String>

    fun loadEvents(endpoint: String, paramsJson: String, sid: String): ApiResponse<List<Event>>
}
