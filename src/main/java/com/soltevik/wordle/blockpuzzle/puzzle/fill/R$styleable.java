/*
 * Holds two public static int arrays of two and four values; a private constructor prevents
 * instances.
 */
package com.soltevik.wordle.blockpuzzle.puzzle.fill;

public final class R$styleable {
    public static final int[] RecentlyPairView = {2130968908, 2130968909};
    public static final int[] QuadIndicatorView = {2130968907, 2130968910, 2130968911, 2130968912};

    private R$styleable() {
    }
}
