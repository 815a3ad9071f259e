package ru.torlerel.app.ui.activities

import android.support.v7.app.AlertDialog

import ru.torlerel.app.R

/**
 * Back on the root screen of the app asks before leaving it; with fragments on the back stack,
 * back pops them as usual.
 */
open class ConfirmExitActivity : BaseTorlerelActivity() {

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
            return
        }
        AlertDialog.Builder(this)
                .setMessage(R.string.dialog_exit_text)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_exit) { _, _ -> finish() }
                .show()
    }
}
