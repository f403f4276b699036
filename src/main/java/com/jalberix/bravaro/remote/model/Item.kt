/*
 * Holds one server item as a bag of nullable fields that parsers fill from whichever parts of the
 * reply are present. Users, units, groups and resources all share this one shape, so a reader must
 * check the field it needs for null rather than rely on the kind of item.
 */
package com.jalberix.bravaro.remote.model

import com.jalberix.bravaro.remote.commands.Command

/**
 * One item (user, unit, unit group or resource) as core/search_items and core/update_data_flags
 * give it; each field stays null when the reply leaves it out.
 */
class Item {
    var id: Long? = null
    var resourceId: Long? = null
    var cls: Int? = null
    var uid: String? = null
    var name: String? = null
    var hardware: Long? = null
    var firstPhoneNumber: String? = null
    var secondPhoneNumber: String? = null
    var iconUrl: String? = null
    var changeIconCounter: Int? = null
    var userAccessLevel: Long? = null
    var measureSystem: Int? = null
    /**
     * The last known position, decoded from its own single-letter keys.
     */
    var position: Position? = null
    var property: Property? = null
    var videoParams: VideoParams? = null
    var unitIds: List<Long>? = null
    var mileageCounter: Long? = null
    var engineHoursCounter: Long? = null
    var gprsCounter: Long? = null
    var sensors: Map<Long, Sensor>? = null
    var customFields: Map<Long, Pair<String, String>>? = null
    var adminFields: Map<Long, Pair<String, String>>? = null
    var parameters: List<com.jalberix.bravaro.data.model.ParameterData>? = null
    var commands: List<Command>? = null
    var mobileAppsModels: Map<Long, MobileAppModel>? = null
    var netConn: Int? = null
    var lastMessage: MessageModel? = null
    /**
     * Keyed by Int, unlike the Long-keyed maps above.
     */
    var profileFields: Map<Int, ProfileField>? = null
    var fl: Int? = null
}
