/*
 * Turns the report-data response into one binding list per template. A server error takes
 * precedence over any data, and a response that is not an array yields no templates.
 */
package reports

import api.ApiResponse
import api.ResponseErrors
import api.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.bravaro.data.repository.reports.ReportTemplateDetailsData

/** The bindings of a resource's report templates. */
class ReportData(val details: List<ReportTemplateDetailsData>)

/**
 * report/get_report_data: an array of {id, bindings: [item ids]}.
 */
class ReportDataParser(gson: Gson) : ResponseParser<ReportData>(gson) {

    override fun parse(json: JsonElement?): ApiResponse<ReportData> {
        ResponseErrors.findError(json)?.let { return ApiResponse(it) }
        val templates = json?.takeIf { it.isJsonArray }?.asJsonArray ?: return ApiResponse(ReportData(emptyList()))
        return ApiResponse(ReportData(templates.map { element ->
            val template = element.asJsonObject
            // A template without a bindings array gets an empty list; an entry that is not an
            // object, or that has no id, makes the parse throw.
            ReportTemplateDetailsData(
                template.get("id").asLong,
                template.getAsJsonArray("bindings")?.map { it.asLong }.orEmpty()
            )
        }))
    }
}
