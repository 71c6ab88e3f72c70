/*
 * Maps a theme number to a thumbnail drawable, a background drawable and a bottom colour through
 * three parallel six-entry arrays indexed by type. It also lists all six themes in order. A type
 * outside 0 to 5 throws ArrayIndexOutOfBoundsException when any of the three properties is read.
 */
package com.simple.common.model.jigsaw

import android.graphics.Color
import com.simple.R

/**
 * Board theme, selected by index THEME_0..THEME_5
 */
data class Skin(var type: Int = 0) {

    /**
     * Each getter builds its array anew on every read, and the entry order must match THEME_0 to
     * THEME_5.
     */
    val thumbResId: Int get() {
        return arrayOf(
            R.drawable.jigsaw_filter_default_thumb,
            R.drawable.jigsaw_filter_gray_thumb,
            R.drawable.jigsaw_filter_warm_thumb,
            R.drawable.jigsaw_filter_cold_thumb,
            R.drawable.jigsaw_filter_vintage_thumb,
            R.drawable.jigsaw_filter_engrave_thumb
        )[type]
    }

    val bgResId: Int get() {
        return arrayOf(
            R.drawable.jigsaw_filter_default_bg,
            R.drawable.jigsaw_filter_gray_bg,
            R.drawable.jigsaw_filter_warm_bg,
            R.drawable.jigsaw_filter_cold_bg,
            R.drawable.jigsaw_filter_vintage_bg,
            R.drawable.jigsaw_filter_engrave_bg
        )[type]
    }

    /**
     * The last three themes share one colour value, and the colour strings are parsed on every
     * read.
     */
    val bottomColor: Int get() {
        return arrayOf(
            Color.WHITE,
            Color.parseColor("#FFF6E8"),
            Color.parseColor("#F5F5F5"),
            Color.parseColor("#80000000"),
            Color.parseColor("#80000000"),
            Color.parseColor("#80000000")
        )[type]
    }

    companion object {
        const val THEME_0 = 0
        const val THEME_1 = 1
        const val THEME_2 = 2
        const val THEME_3 = 3
        const val THEME_4 = 4
        const val THEME_5 = 5

        /**
         * Returns a new list on each call, in theme order.
         */
        fun getAllSkin(): ArrayList<Skin> {
            return ArrayList<Skin>().apply {
                add(Skin(THEME_0))
                add(Skin(THEME_1))
                add(Skin(THEME_2))
                add(Skin(THEME_3))
                add(Skin(THEME_4))
                add(Skin(THEME_5))
            }
        }
    }
}
