package com.jalberix.wialon.domain.entities

/**
 * A unit group. Equal groups have the same id, so the flags set on a group do not change its
 * place in a map.
 */
class Group(
    val id: Long,
    val name: String,
    val units: List<Long> = emptyList()
) {
    var hasCommands: Boolean = false
    var hasReportTemplates: Boolean = false

    override fun equals(other: Any?): Boolean = other is Group && other.id == id

    override fun hashCode(): Int = id.hashCode()
}
