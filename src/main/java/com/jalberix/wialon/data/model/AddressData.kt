package com.jalberix.wialon.data.model

/**
 * An address found for a position.
 */
data class AddressData(
    val latitude: Double,
    val longitude: Double,
    val name: String
)
