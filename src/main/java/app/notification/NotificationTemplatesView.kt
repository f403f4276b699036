/*
 * Callbacks a presenter uses to update the templates screen: the template list, geofences for row
 * descriptions, one template's enabled state and whether editing is allowed.
 */
package app.notification

import app.ui.ViewCallbacks
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

interface NotificationTemplatesView : ViewCallbacks {

    fun showGeoFences(
        geoFences: List<GeoFenceDomainEntity>,
        geoFenceGroups: List<GeoFencesGroup>
    )

    fun showTemplates(templates: List<NotificationFlow>)
    fun updateTemplateEnabled(id: Long, isEnabled: Boolean)
    fun setEditable(canEdit: Boolean)
}
