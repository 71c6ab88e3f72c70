/*
 * Declares only a private constructor, so no instance can be made.
 */
package com.soltevik.wordle.blockpuzzle.puzzle.fill;

public final class R$interpolator {
    private R$interpolator() {
    }
}
