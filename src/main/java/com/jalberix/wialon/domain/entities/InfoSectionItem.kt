package com.jalberix.wialon.domain.entities

/**
 * A section of the unit info screen ([type] names it) and whether it is open.
 */
data class InfoSectionItem(
    val type: String,
    var isOpen: Boolean = true
)
