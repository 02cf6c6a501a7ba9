package fields

/**
 * Kinds of command form fields.
 */
enum class FieldType {
    STRING,
    TEXT,
    NUMBER,
    FILE
}

class FieldTypeParser {
    /**
     * Null for a kind this app does not know.
     */
    fun parse(type: String): FieldType? = when (type.lowercase()) {
        "string", "str" -> FieldType.STRING
        "text" -> FieldType.TEXT
        "number", "int", "integer", "float", "double" -> FieldType.NUMBER
        "file" -> FieldType.FILE
        else -> null
    }
}
