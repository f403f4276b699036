/*
 * Resolves the unit and the sensor's parameter from the local session and the stored units. It
 * then posts one messages/load_interval form to the server's ajax page and turns the reply into
 * chart points, paired with their count.
 */
package milaria

import api.ApiBase
import api.HttpClient
import api.ResponseErrors
import app.item.ItemLocal
import app.repository.MilaRiaRepository
import app.settings.SessionSettings
import com.google.gson.JsonObject
import com.jalberix.bravaro.domain.entities.MilaRia
import com.jalberix.bravaro.remote.parser.parseJson
import ui.RemoteException
import ui.UrlHelper

/**
 * The chart of a sensor of the session's current unit: the sensor's parameter in each message of
 * the interval (messages/load_interval), and how many values there are.
 */
class SensorChartRepository(
    private val client: HttpClient,
    private val urlHelper: UrlHelper,
    private val sessionLocal: SessionSettings,
    private val itemLocal: ItemLocal
) : ApiBase(), MilaRiaRepository {

    override fun getMilaRia(start: Long, end: Long, sensorId: Int): MilaRia {
        // The current unit comes first, then the default unit. With neither unit, or with no
        // sensor of that id, an empty chart with count 0 comes back without any request.
        val unitId = sessionLocal.currentUnit?.id ?: sessionLocal.getDefaultUnitId() ?: return emptyList<MilaRiaEntry>() to 0
        val parameter = itemLocal.getUnit(unitId).sensors?.find { it.sensorId == sensorId.toLong() }?.parameter
            ?: return emptyList<MilaRiaEntry>() to 0
        val params = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("timeFrom", start)
            addProperty("timeTo", end)
            addProperty("flagsMask", 0)
            addProperty("flags", 0)
            addProperty("loadCount", 0xFFFFFFFFL)
        }
        val form = HttpClient.FormBuilder().add("svc", "messages/load_interval").add("params", params.toString()).add("sid", sessionLocal.sessionId)
        val response = client.post(urlHelper.baseUrl() + "/bravaro/ajax.html", form)
        // checkSuccess runs before parsing, and an error reported in the body is thrown as a
        // RemoteException with its code and reason.
        response.checkSuccess()
        val json = response.body?.let { parseJson(it) }
        ResponseErrors.findError(json)?.let { throw RemoteException(it.code, it.reason) }
        // A message without a p object, without the parameter or with a non-primitive value gives
        // no point. Example: three messages, one of them lacking the parameter, give two entries
        // and a count of 2.
        val entries = json!!.asJsonObject.getAsJsonArray("messages").mapNotNull { element ->
            val message = element.asJsonObject
            message.getAsJsonObject("p")?.get(parameter)?.takeIf { it.isJsonPrimitive }?.let {
                MilaRiaEntry(message.get("t").asLong, it.asDouble)
            }
        }
        return entries to entries.size
    }
}
