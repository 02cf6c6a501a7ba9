package validators

/**
 * Checks one input value; [message] is shown under the field when the check fails.
 */
interface Validator {
    val message: String
    fun isValid(value: String): Boolean
}

class EmptyFieldValidator(override val message: String) : Validator {
    override fun isValid(value: String): Boolean = value.isNotBlank()
}

class MaxLengthValidator(private val maxLength: Int, override val message: String) : Validator {
    override fun isValid(value: String): Boolean = value.length <= maxLength
}

/**
 * An empty value passes (EmptyFieldValidator decides about it); anything else must be a number
 * within [from, to].
 */
class RangeValidator(
    private val from: Double,
    private val to: Double,
    override val message: String
) : Validator {
    override fun isValid(value: String): Boolean {
        if (value.isEmpty()) return true
        val number = value.toDoubleOrNull() ?: return false
        return number in from..to
    }
}
