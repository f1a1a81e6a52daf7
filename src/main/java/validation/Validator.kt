/*
 * An instance comes from with(context) and serves one pass over a form. valid starts true and,
 * once a check fails, never becomes true again, so each submit needs a fresh instance.
 */
package validation

import android.content.Context
import android.util.Patterns
import android.widget.Toast

/**
 * Checks form values in order; the first check that fails shows its message and marks the form
 * invalid, later checks are skipped.
 */
class Validator private constructor(private val context: Context) {
    private var valid = true

    private fun check(ok: Boolean, message: String) {
        if (valid && !ok) {
            valid = false
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    fun checkNotEmpty(value: String, message: String) = check(value.isNotEmpty(), message)

    /**
     * The value must be exactly ten digit characters: "98765 43210" fails on the space, and
     * "+919876543210" fails on both its length and the plus sign.
     */
    fun checkPhone(value: String, message: String) = check(value.length == 10 && value.all { it.isDigit() }, message)

    fun checkEmail(value: String, message: String) = check(Patterns.EMAIL_ADDRESS.matcher(value).matches(), message)

    fun isValid(): Boolean = valid

    companion object {
        fun with(context: Context): Validator = Validator(context)
    }
}
