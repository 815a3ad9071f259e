/*
 * A callback for the end of an animation; its argument may be null.
 */
package ru.torlerel.app.utils.animation

import android.animation.Animator

interface EndAnimationListener {
    fun onAnimationEnd(animation: Animator?)
}
