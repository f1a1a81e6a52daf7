/*
 * Spells a number by recursion: each branch covers one range and calls toWords on the quotient and
 * remainder for larger ones.
 */
package com.welvodor.utils

/**
 * Spells a whole number in English words, each capitalised: 99 gives "Ninety Nine", 105 gives
 * "One Hundred Five". Used by the report card for the percentile in words.
 */
class NumberToWords {
    private val units = arrayOf(
        "Zero", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
        "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"
    )
    private val tens = arrayOf("", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety")
    private val scales = arrayOf("" to 1L, "Thousand" to 1_000L, "Million" to 1_000_000L, "Billion" to 1_000_000_000L)

    fun toWords(number: Long): String {
        if (number < 0) return "Minus " + toWords(-number)
        if (number < 20) return units[number.toInt()]
        // A tens value with a zero units digit, like 40, gets no trailing word.
        if (number < 100) return tens[(number / 10).toInt()] + if (number % 10 > 0) " " + units[(number % 10).toInt()] else ""
        if (number < 1000) return units[(number / 100).toInt()] + " Hundred" + if (number % 100 > 0) " " + toWords(number % 100) else ""
        // Picks the largest scale not above the number. For 1_234_567 this is Million, giving "One
        // Million" plus toWords(234567), which reads "Two Hundred Thirty Four Thousand Five
        // Hundred Sixty Seven".
        val (name, size) = scales.last { number >= it.second }
        return toWords(number / size) + " " + name + if (number % size > 0) " " + toWords(number % size) else ""
    }
}
