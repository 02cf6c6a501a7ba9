package com.jalberix.wialon.data.model

/**
 * How the monitored set is chosen: [mode] 0 by units, 1 by groups.
 */
data class MonitoringMode(
    val mode: Int = 0
)
