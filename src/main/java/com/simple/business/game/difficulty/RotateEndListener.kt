/*
 * Commits the rotated state once a flip ends (forward means rotated, reversed means not), then
 * allows further clicks.
 */
package com.simple.business.game.difficulty

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class RotateEndListener(private val view: DiffRotateView) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        view.setRotated(!isReverse)
        view.clearFlipAnimator()
    }
}
