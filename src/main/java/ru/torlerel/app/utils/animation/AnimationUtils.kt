/*
 * Adds a ViewPropertyAnimator extension that installs an AnimatorListener passing only the end
 * callback on to an EndAnimationListener, while cancel, start and repeat do nothing.
 */
package ru.torlerel.app.utils.animation

import android.animation.Animator
import android.view.ViewPropertyAnimator

fun ViewPropertyAnimator.setEndListener( listener: EndAnimationListener ) = setListener(object: Animator.AnimatorListener {
    override fun onAnimationEnd( animation: Animator? ) = listener.onAnimationEnd( animation )
    override fun onAnimationCancel( animation: Animator? ) {}
    override fun onAnimationStart( animation: Animator? ) {}
    override fun onAnimationRepeat( animation: Animator? ) {}
})
