package ru.torlerel.app.utils

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

/**
 * Accepts an edit only when the whole text stays a number with at most digitsBeforePoint digits
 * before the point and decimals digits after it.
 */
class DecimalCountInputFilter(digitsBeforePoint: Int, decimals: Int) : InputFilter {
    private val pattern = Pattern.compile("\\d{0,$digitsBeforePoint}(\\.\\d{0,$decimals})?")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
        // null keeps the edit as typed, "" drops it.
        return if (pattern.matcher(result).matches()) null else ""
    }
}
