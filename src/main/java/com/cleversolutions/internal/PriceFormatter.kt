/*
 * Formats prices to four decimals with a dot in any locale, so 1.5 becomes "1.5000".
 */
package com.cleversolutions.internal

import java.util.Locale

internal object PriceFormatter {
    fun format(price: Double): String = String.format(Locale.US, "%.4f", price)
}
