package com.jalberix.wialon.data.model.item

/**
 * An app on the device that can open a location (navigation apps).
 */
data class MobileAppData(
    val packageName: String,
    val name: String
)
