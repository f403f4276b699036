/*
 * Declares the session's blocking server calls; each one takes the session id sid, and those
 * returning items group them by ItemType.
 */
package repository

import com.jalberix.bravaro.data.model.DataToUpdatePostLogin
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import types.ItemType

/**
 * The session's batches of unit and account calls: the units after login, the user's custom
 * properties, the monitored units and groups, the report bindings and the post-login data.
 */
interface UnitsRepository {

    /**
     * Results are keyed by ItemType with untyped lists, so callers cast each list to the kind they
     * expect.
     */
    fun fetchItemsByType(userId: Long, defaultResource: Long?, sid: String): Map<ItemType, List<Any>>

    fun updateProperties(userId: Long, properties: Map<String, String>, sid: String)

    /**
     * Takes both the changes (addUnits, removeUnits) and the monitoring list (monitoringUnits),
     * and returns the affected items grouped by type.
     */
    fun updateMonitoring(
        userId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        monitoringUnits: List<Long>,
        monitoringMode: MonitoringMode,
        sid: String,
        isFullLogin: Boolean
    ): Map<ItemType, List<Any>>

    /**
     * Returns a list of templates that the caller uses in place of the ones passed in.
     */
    fun attachReportTemplates(templates: List<ReportTemplateData>, sid: String): List<ReportTemplateData>

    fun loadPostLoginData(
        userId: Long,
        resourceId: Long,
        mapZones: HashMap<Long, List<Long>>,
        zoneMode: Int,
        timeOffset: Int,
        density: Int,
        updateProvidersList: Boolean,
        renderFlags: Int,
        sid: String
    ): DataToUpdatePostLogin

    /**
     * The group form of updateMonitoring: it adds group changes and a map of group id to unit ids.
     */
    fun updateMonitoringGroups(
        userId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        addGroups: List<Long>,
        removeGroups: List<Long>,
        monitoringGroups: Map<Long, List<Long>>,
        monitoringMode: MonitoringMode,
        sid: String,
        isFullLogin: Boolean
    ): Map<ItemType, List<Any>>
}
