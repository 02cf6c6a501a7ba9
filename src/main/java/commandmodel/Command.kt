package commandmodel

/**
 * A command a unit accepts: its name, its tracking-server type and link type, and the form of
 * parameters the user fills in before sending (null when it takes none).
 */
data class Command(
    val name: String,
    val type: String? = null,
    val linkType: String? = null,
    val accessLevel: Long = 0,
    val form: CommandForm? = null
)

/**
 * [type] tells how the values are put together for sending ("json" for a JSON object).
 */
data class CommandForm(
    val type: String?,
    val parameters: List<CommandParameter>
)

/**
 * [type] is the field kind ("string", "text", "number", "file"), [format] the value format
 * ("float", "integer" or empty) and [min]/[max] the allowed range of a number.
 */
data class CommandParameter(
    val name: String?,
    val type: String?,
    val label: String? = null,
    val defaultValue: String? = null,
    val format: String? = null,
    val maxLength: Int? = null,
    val min: Double? = null,
    val max: Double? = null,
    val required: Boolean = false
)
