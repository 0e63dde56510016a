/*
 * Holds a banner size in dp and converts each side to pixels with the screen density. Sizes
 * compare and hash by width and height, so equal sizes match as map keys. The companion offers
 * three fixed sizes, with BANNER as the default.
 */
package com.cleversolutions.ads

import android.content.Context

/**
 * Banner size in dp.
 */
class AdSize(val width: Int, val height: Int) {

    fun toWidthPixels(context: Context): Int = toPixels(context, width)

    fun toHeightPixels(context: Context): Int = toPixels(context, height)

    private fun toPixels(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    override fun equals(other: Any?): Boolean =
        other is AdSize && other.width == width && other.height == height

    /**
     * Equal sizes hash alike: 320x50 gives 320 * 31 + 50 = 9970.
     */
    override fun hashCode(): Int = width * 31 + height

    override fun toString(): String = "(${width}x$height)"

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val LEADERBOARD = AdSize(728, 90)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)

        @JvmStatic
        fun getDefault(): AdSize = BANNER
    }
}
