package com.jalberix.wialon.domain.entities

/**
 * A section of the unit info screen ([type] names it) and whether it is open.
 */
data class InfoSectionItem(
    val type: String,
    var isOpen: Boolean = true
) {
    companion object {
        /** The sections of the Info page, all open, until the user changes them. */
        val DEFAULTS get() = listOf("position", "sensors", "counters", "profile", "general").map { InfoSectionItem(it) }
    }
}
