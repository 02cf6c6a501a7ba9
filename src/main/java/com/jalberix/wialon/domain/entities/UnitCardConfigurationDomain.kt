package com.jalberix.wialon.domain.entities

/**
 * What the unit card shows: the rows of its title, subtitle and bottom line, its sections and
 * indicators (by name), and the sensors picked for it.
 */
data class UnitCardConfigurationDomain(
    val titleType: String? = null,
    val subtitleType: String? = null,
    val bottomRowType: String? = null,
    val sections: List<String> = emptyList(),
    val indicators: List<String> = emptyList(),
    val sensors: List<Sensor> = emptyList()
) {
    data class Sensor(
        val id: Long,
        val name: String
    )
}
