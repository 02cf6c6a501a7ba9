package com.jalberix.wialon.data.model.item

/**
 * A command a unit accepts: its name, the command type, the channel ([link]), its parameter and
 * the access it needs.
 */
data class CommandData(
    val name: String,
    val type: String,
    val link: String = "",
    val param: String = "",
    val accessLevel: Long = 0L
)
