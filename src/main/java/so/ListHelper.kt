package so

import app.reports.ItemType2
import app.reports.ObjectTemplate
import com.jalberix.bravaro.domain.entities.reports.ItemType
import com.jalberix.bravaro.domain.entities.reports.Template

object ListHelper {

    /**
     * The templates as the picker lists them, with the kind of object each runs on.
     */
    fun toItems(templates: List<Template>): List<ObjectTemplate> = templates.map {
        ObjectTemplate(it.id, it.name, it.resourceId, if (it.itemType == ItemType.GROUPS) ItemType2.GROUPS else ItemType2.UNITS)
    }
}
