/*
 * Accepts an edit only when the old text plus the typed text still forms a number with at most
 * maxDigits whole digits and maxDecimals decimals.
 */
package com.welvodor.utils

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

class DecimalInputFilter(private val maxDigits: Int, private val maxDecimals: Int) : InputFilter {

	/**
	 * Matches up to maxDigits digits with an optional dot and up to maxDecimals digits after it;
	 * the empty alternative also matches empty text, and the last one matches a lone dot.
	 */
	private val pattern: Pattern = Pattern
		.compile("[0-9]{0," + maxDigits + "}+((\\.[0-9]{0," + maxDecimals + "})?)||(\\.)?")

	override fun filter(
		source: CharSequence?,
		start: Int,
		end: Int,
		dest: Spanned?,
		dstart: Int,
		dend: Int
	): CharSequence? {
		// With maxDigits 3 and maxDecimals 2, "12.3" plus "4" matches and null keeps the input;
		// "12.34" plus "5" fails and "" drops it.
		return if (pattern.matcher(dest.toString() + source).matches()) null else ""
	}
}
