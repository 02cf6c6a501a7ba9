package com.jalberix.wialon.data.repository.map

/**
 * A map source the server offers: its layer [id] (see MapLayer), name, and tile URL when it has
 * one of its own.
 */
data class MapProviderData(
    val id: Int,
    val name: String,
    val url: String? = null,
    val isEnabled: Boolean = true
)
