package com.jalberix.wialon.data.model

/**
 * An entry of the server's library of unit profile fields (for example vehicle types).
 */
data class ProfileTypeLibraryItemData(
    val id: Long,
    val name: String,
    val value: String? = null
)
