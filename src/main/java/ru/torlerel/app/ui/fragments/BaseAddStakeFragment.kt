/*
 * Connects a stake view model's LiveData to the screen: a wait dialog, a stake dialog, a login
 * redirect and error reporting. Subclasses supply the model, and all observers are registered in
 * onCreate, so the model must be usable by then. Results coming back through onActivityResult are
 * passed to the model's doStake.
 */
package ru.torlerel.app.ui.fragments

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.View

import javax.inject.Inject

import ru.torlerel.app.controllers.account.TorlerelAccountManager
import ru.torlerel.app.ui.activities.LoginActivity
import ru.torlerel.app.ui.dialogs.AddStakeDialogFragment
import ru.torlerel.app.ui.dialogs.WaitDialog
import ru.torlerel.app.viewmodels.BaseAddStakeViewModel
import ru.torlerel.app.viewmodels.Stake
import ru.torlerel.app.viewmodels.observers.NotNullObserver

abstract class BaseAddStakeFragment<T> : BaseTorlerelFragment() {

    @Inject
    protected lateinit var torlerelAccountManager: TorlerelAccountManager
    abstract var model: BaseAddStakeViewModel<T>

    protected var waitStakeDialog: WaitDialog? = null

    /** The support library's Fragment (28.0.0) has no requireView(). */
    fun requireView(): View = view!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A true value shows the wait dialog, and any other value, including null, dismisses it.
        model.waitStake.observe(this, Observer { it ->
            if (it == true) {
                // The dialog is created on the first true value and reused after that.
                if (waitStakeDialog == null) {
                    waitStakeDialog = WaitDialog(context)
                }
                waitStakeDialog?.show()
            } else {
                waitStakeDialog?.dismiss()
            }
        })
        model.stakeLiveData.observe(this, NotNullObserver { stake ->
            val newInstance = AddStakeDialogFragment.newInstance(this@BaseAddStakeFragment, stake)
            // The double-bang operator throws if the fragment has no fragment manager when a stake
            // arrives.
            newInstance.show(fragmentManager!!, "dialog")
        })
        model.loginLiveData.observe(this, NotNullObserver{it->
            if (it == true) {
                LoginActivity.startLogin(context)
                // reset the flag so the login screen is not opened again
                model.loginLiveData.postValue(false)
            }
        })
        model.error.observe(this, errorObserver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If data is null, both stake and sum are null and are still passed to doStake.
        val stake = data?.getParcelableExtra<Stake>(AddStakeDialogFragment.EXTRA_STAKE)
        val sum = data?.getStringExtra(AddStakeDialogFragment.EXTRA_STAKE_SUM)
        // A false result from doStake hands the call to the superclass.
        if (!model.doStake(requestCode, stake, sum)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
