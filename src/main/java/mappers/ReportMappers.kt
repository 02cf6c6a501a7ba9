/*
 * Converts report templates both ways between the domain Template and the screen's TemplateModel,
 * passing every binding list across unchanged. The item type is matched by enum constant name in
 * both directions.
 */
package mappers

import app.reports.ItemType
import app.reports.TemplateModel
import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.domain.entities.reports.ItemType as DomainItemType

/**
 * Server templates as the Reports screen shows them, in the server's order.
 */
fun mapToReportTemplates(templates: List<Template>): List<TemplateModel> = templates.map { template ->
    TemplateModel(
        template.id,
        ItemType.valueOf(template.itemType.name),
        template.name,
        template.resourceId,
        template.unitBindings,
        template.groupBindings,
        template.unitsByGroupBindings,
        template.geoFenceBindings,
        template.geoFenceGroupBindings
    )
}

/**
 * This is the reverse of mapToReportTemplates. valueOf throws IllegalArgumentException if the
 * screen's item type has a constant name the domain enum lacks.
 */
fun mapToTemplate(template: TemplateModel): Template = Template(
    id = template.id,
    resourceId = template.resourceId,
    name = template.name,
    itemType = DomainItemType.valueOf(template.itemType.name),
    unitBindings = template.unitBindings,
    groupBindings = template.groupsBindings,
    unitsByGroupBindings = template.unitsByGroupBindings,
    geoFenceBindings = template.geoFencesBinding,
    geoFenceGroupBindings = template.geoFencesGroupBinding
)
