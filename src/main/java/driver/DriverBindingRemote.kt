package driver

import api.BaseApi
import api.GsonResponseHandler
import com.google.gson.Gson
import com.google.gson.JsonObject
import remote.batch.BatchBuilder
import remote.batch.BatchRemote
import ui.UrlHelper

/**
 * Binds drivers to a unit and unbinds them, one resource/bind_unit_driver per driver in one batch;
 * an unbound driver gets unit 0.
 */
class DriverBindingRemote(private val batchApi: BatchRemote, private val urlHelper: UrlHelper) : BaseApi(), DriverRemote {

    override fun sendAssignment(request: DriverAssignmentRequest, sid: String) {
        val batch = BatchBuilder()
        request.driverDtos.forEach { driver ->
            batch.addRequest("resource/bind_unit_driver", JsonObject().apply {
                addProperty("resourceId", driver.resourceId)
                addProperty("driverId", driver.id)
                addProperty("unitId", if (driver.isAssign) request.unitId else 0L)
            }, GsonResponseHandler(Gson()))
        }
        unwrap(batchApi.executeBatch(urlHelper.baseUrl(), batch, sid)).getResults().forEach { it.unwrap() }
    }
}
