/*
 * Each validator is checked by mapping its inputs through isValid, so each expected list lines up
 * with the inputs index by index.
 */
package validators

import org.junit.Assert.assertEquals
import org.junit.Test

class ValidatorsTest {

    private fun Validator.check(vararg values: String) = values.map { isValid(it) }

    @Test
    fun emptyLengthAndRangeRules() {
        // A whitespace-only value counts as empty.
        assertEquals(listOf(false, false, true), EmptyFieldValidator("").check("", "  ", "a"))
        // The limit 3 is inclusive: "abc" passes and "abcd" fails.
        assertEquals(listOf(true, true, false), MaxLengthValidator(3, "").check("", "abc", "abcd"))
        // An empty value is left to EmptyFieldValidator; the bounds are inclusive.
        assertEquals(listOf(true, true, true, false, false, false), RangeValidator(10.0, 20.0, "").check("", "10", "20.0", "9.9", "21", "ten"))
    }
}
