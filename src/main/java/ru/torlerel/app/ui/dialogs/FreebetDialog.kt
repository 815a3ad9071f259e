/*
 * Shows a freebet dialog whose text includes the current freebet's minimum rate. Its positive
 * button opens the stakes screen for that freebet's match. onCreate injects the account manager
 * before onCreateDialog reads it. onCreateDialog and onClick each read the freebet again from
 * bonusesInfo, so a click uses whatever value it holds at that moment.
 */
package ru.torlerel.app.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView

import java.math.BigDecimal

import javax.inject.Inject

import ru.torlerel.app.TorlerelApplication
import ru.torlerel.app.R
import ru.torlerel.app.controllers.account.TorlerelAccountManager
import ru.torlerel.app.controllers.account.data.getFreebet
import ru.torlerel.app.ui.activities.StakesActivity

class FreebetDialog : DialogFragment(), DialogInterface.OnClickListener {

    @Inject
    protected lateinit var torlerelAccountManager: TorlerelAccountManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent = TorlerelApplication.getComponent()
        // Must run before onCreateDialog, which reads the lateinit torlerelAccountManager.
        appComponent.inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity)
        builder.setPositiveButton(R.string.freebet_dialog_goto, this)
        builder.setNegativeButton(R.string.dialog_cancel, this)

        val bonusesInfo = torlerelAccountManager.bonusesInfo.value
        val freebet = bonusesInfo?.bonuses?.getFreebet()
        // If bonuses info or the freebet is missing, koef stays null and is passed to getString
        // unchanged.
        val koef: BigDecimal? = freebet?.min_rate

        // Inflated with a null parent because the AlertDialog attaches the view itself through
        // setView.
        val root = activity!!.layoutInflater.inflate(R.layout.dialog_freebet, null)

        val textView_freebet_koef = root.findViewById<TextView>(R.id.textView_freebet_koef)
        textView_freebet_koef.text = getString(R.string.freebet_dialog_step_2, koef)

        builder.setView(root)

        return builder.create()
    }

    override fun onClick(dialogInterface: DialogInterface, button: Int) {
        when (button) {
            DialogInterface.BUTTON_POSITIVE -> {
                val bonusesInfo = torlerelAccountManager.bonusesInfo.value
                val freebet = bonusesInfo?.bonuses?.getFreebet()
                val matchId = freebet?.match_id
                // With no freebet match id, the positive button only closes the dialog. Otherwise
                // it starts StakesActivity with false, 1L and that id.
                matchId?.let {
                    StakesActivity.startActivity(activity!!, false, 1L, it)
                }
            }
        }
    }

    companion object {

        fun newInstance(): FreebetDialog {
            return FreebetDialog()
        }

    }
}
