/*
 * Registered as the freebet observer, it ignores every value it receives.
 */
package ru.torlerel.app.ui.fragments

import android.arch.lifecycle.Observer

import ru.torlerel.app.viewmodels.StakesViewModel

internal object StakesFreebetObserver : Observer<StakesViewModel.Freebet> {
    override fun onChanged(t: StakesViewModel.Freebet?) {
    }
}
