/*
 * A dialog for choosing the sum of one stake. It shows the possible win, the balance and the max
 * bet, and sends the stake and its sum to the target fragment. newInstance puts the Stake into the
 * arguments and sets the target, and onCreate passes that stake to the view model. onCreateDialog
 * sends text, checkbox and button input to the view model and observes its LiveData to update the
 * views. onStart sets the dialog button handlers, which validate before returning a result, and
 * then fills in the fixed texts.
 */
package ru.torlerel.app.ui.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.UiThread
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView

import java.math.BigDecimal

import ru.torlerel.app.BuildConfig
import ru.torlerel.app.R
import ru.torlerel.app.controllers.account.data.getFreebet
import ru.torlerel.app.controllers.account.data.getPromo
import ru.torlerel.app.ui.view.ChangingEditText
import ru.torlerel.app.utils.DecimalCountInputFilter
import ru.torlerel.app.utils.toInt
import ru.torlerel.app.viewmodels.AddStakeDialogViewModel
import ru.torlerel.app.viewmodels.Stake

class AddStakeDialogFragment : DialogFragment() {

    /**
     * Obtained through ViewModelProviders.of(this), so the instance stays the same when the
     * fragment is recreated, and with it the sum and checkbox state.
     */
    private lateinit var viewModel: AddStakeDialogViewModel
    /**
     * All view fields are null until onCreateDialog assigns them. updateUI and the button handlers
     * dereference them with !!, so they must run after it; onStart does.
     */
    private var mTextViewHeader: TextView? = null
    private var mTextViewResult: TextView? = null
    private var mButtonTake: ImageButton? = null
    private var mButtonAdd: ImageButton? = null
    private var mEditTextSum: ChangingEditText? = null
    private var mTextViewPossibleWin: TextView? = null
    private var mTextViewBalance: TextView? = null
    private var mTextViewMaxBet: TextView? = null
    private var mCheckBoxUseFreebet: CheckBox? = null
    private var mCheckBoxUsePromo: CheckBox? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AddStakeDialogViewModel::class.java)

        // The !! and the cast throw unless the fragment was built by newInstance, which is the
        // only code that puts a Stake under this key.
        val stakeParcel: Parcelable = arguments!!.getParcelable(KEY_PARCEL_STAKE)
        viewModel.stake = stakeParcel as Stake
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater: LayoutInflater = activity!!.layoutInflater
        // The layout is inflated with no parent because the AlertDialog supplies the container
        // once setView is called.
        val dialogView: View = inflater.inflate(R.layout.dialog_add_to_cart, null)
        mTextViewHeader = dialogView.findViewById(R.id.textView_header)
        mTextViewResult = dialogView.findViewById(R.id.textView_result)
        mButtonTake = dialogView.findViewById(R.id.imageButton_take)
        mButtonAdd = dialogView.findViewById(R.id.imageButton_add)
        mEditTextSum = dialogView.findViewById(R.id.editText_sum)
        mTextViewPossibleWin = dialogView.findViewById(R.id.textView_possible_win)
        mTextViewBalance = dialogView.findViewById(R.id.textView_balance)
        mTextViewMaxBet = dialogView.findViewById(R.id.textView_max_bet)
        mCheckBoxUseFreebet = dialogView.findViewById(R.id.checkBox_use_freebet)
        mCheckBoxUsePromo = dialogView.findViewById(R.id.checkBox_use_promo)
        // Each edit sends the raw text to the view model. The sumLiveData observer below writes
        // the model value back into the field.
        mEditTextSum!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
            override fun afterTextChanged(s: Editable) { viewModel.setSumText(s.toString()) }
        })
        // Checkbox changes go only to the view model. The two LiveData observers below then enable
        // or disable the sum field and the +/- buttons.
        mCheckBoxUseFreebet!!.setOnCheckedChangeListener { buttonView, isChecked -> viewModel.setUseFreebet(isChecked) }
        mCheckBoxUsePromo!!.setOnCheckedChangeListener { _, isChecked -> viewModel.setUsePromo(isChecked) }
        // The + and - buttons change the sum through the view model; the new value comes back
        // through sumLiveData.
        mButtonAdd!!.setOnClickListener { viewModel.clickAdd() }
        mButtonTake!!.setOnClickListener { viewModel.clickTake() }
        // The listeners are null here and are set in onStart on the created buttons. A builder
        // listener would close the dialog on every click, even when validation fails.
        builder.setNeutralButton(R.string.dialog_make_bet, null)
        // In edit mode there is no positive button, only a cancel button, which closes the dialog
        // with no result.
        if (!viewModel.stake.editmode) {
            builder.setPositiveButton(R.string.dialog_add_to_cart, null)
        } else {
            builder.setNegativeButton(R.string.dialog_cancel, null)
        }
        // A null or unparsable sum, such as "" or ".", clears the field and shows a possible win
        // of 0.
        viewModel.sumLiveData.observe(this, Observer { sum: String?->
            if (sum?.toDoubleOrNull() == null) {
                mEditTextSum?.setTextWitoutChange("")
                mTextViewPossibleWin!!.text = context!!.getString(R.string.dialog_text_possible_win, 0)
            } else {
                // The possible win is truncated, not rounded. For example, a rate of 1.85 and a
                // sum of 15 gives 27.75, which shows as 27. The rate is taken as shown (two
                // decimals), so 2.10 and 100 give 210, not the 209.99 of its binary value.
                mTextViewPossibleWin!!.text = context!!.getString(R.string.dialog_text_possible_win, viewModel.stake.outcome_rate.setScale(2, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal(sum!!)).toInt())
            }
            // Rewrite the field only when it differs from the model value. Otherwise each write
            // would fire afterTextChanged, call setSumText again and move the cursor while the
            // user types.
            // A null sum has already emptied the field above.
            if (sum != null && mEditTextSum?.text.toString() != sum) {
                mEditTextSum?.setTextWitoutChange(sum)
            }
            // validate runs after every sum change, and its boolean result is ignored here.
            viewModel.validate()
        })
        // A null error clears the error mark on the field.
        viewModel.errorLiveData.observe(this, Observer { error: String? -> mEditTextSum?.error = error })
        // The freebet and promo observers write the same views; each keeps the field and the +/-
        // buttons off while the other bonus is still checked.
        viewModel.useFreeBetLiveData.observe(this, Observer { freebet: Boolean?->
            val off = freebet!! || viewModel.usePromoLiveData.value == true
            mEditTextSum?.isEnabled = !off
            mButtonAdd?.visibility = if (off) View.INVISIBLE else View.VISIBLE
            mButtonTake?.visibility = if (off) View.INVISIBLE else View.VISIBLE
        })
        viewModel.usePromoLiveData.observe(this, Observer { promo: Boolean?->
            val off = promo!! || viewModel.useFreeBetLiveData.value == true
            mEditTextSum?.isEnabled = !off
            mButtonAdd?.visibility = if (off) View.INVISIBLE else View.VISIBLE
            mButtonTake?.visibility = if (off) View.INVISIBLE else View.VISIBLE
        })
        viewModel.accountLiveData.observe(this, Observer { accountData: AddStakeDialogViewModel.accountData? ->
            mTextViewBalance!!.text = if (accountData!!.sum == accountData.sum!!.toLong().toFloat())
                    String.format("%d %s", accountData.sum!!.toLong(), accountData.currency)
                    else String.format("%.1f %s", accountData.sum, accountData.currency)
                // Assigning filters replaces any filters from the layout. With zero decimals the
                // list is empty and the keyboard is integer-only. Otherwise the decimal keyboard
                // is enabled and DecimalCountInputFilter is given 9 and the decimals count.
                when (viewModel.getDecimalsCount()) {
                0 -> {
                    mEditTextSum!!.inputType = InputType.TYPE_CLASS_NUMBER
                    mEditTextSum!!.filters = arrayOf()
                }
                else -> {
                    mEditTextSum!!.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    mEditTextSum!!.filters = arrayOf(DecimalCountInputFilter(9, viewModel.getDecimalsCount()))
                }
            }
        })
        builder.setView(dialogView)
        // Back and outside taps close the dialog without sending a result.
        builder.setCancelable(true)
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        (dialog as AlertDialog)?.let {
            val singleStakeButton = it.getButton(DialogInterface.BUTTON_NEUTRAL)
            singleStakeButton.setOnClickListener {
                // The result goes straight to the target's onActivityResult. The request code
                // follows the checkboxes, and freebet takes precedence when both are checked. The
                // sum extra is the current model string, which may be null.
                if (viewModel.validate()) {
                    val intent = Intent()
                    intent.putExtra(EXTRA_STAKE, viewModel.stake)
                    intent.putExtra(EXTRA_STAKE_SUM, viewModel.sumLiveData.value)
                    if (mCheckBoxUseFreebet!!.isChecked){
                        this.targetFragment!!.onActivityResult(CODE_FREEBET, Activity.RESULT_OK, intent)
                    } else if (mCheckBoxUsePromo!!.isChecked) {
                        this.targetFragment!!.onActivityResult(CODE_PROMO, Activity.RESULT_OK, intent)
                    } else {
                        this.targetFragment!!.onActivityResult(CODE_SINGLE_ORDINAR, Activity.RESULT_OK, intent)
                    }
                    dismiss()
                }
            }
            // In edit mode this listener is attached to a button that was not declared in the
            // builder.
            val addToBasketButton = it.getButton(DialogInterface.BUTTON_POSITIVE)
            addToBasketButton.setOnClickListener {
                // The stake is returned only when validation passes; otherwise the dialog stays
                // open.
                if (viewModel.validate()) {
                    if (viewModel.stake.editmode) {
                        dismiss()
                    } else {
                        val intent = Intent()
                        intent.putExtra(EXTRA_STAKE, viewModel.stake)
                        intent.putExtra(EXTRA_STAKE_SUM, viewModel.sumLiveData.value)
                        this.targetFragment!!.onActivityResult(CODE_ADD_TO_BASKET, Activity.RESULT_OK, intent)
                        dismiss()
                    }
                }
            }
        }
        // Runs on every start, so the header, rate, max bet and checkbox visibility are set again
        // each time the dialog comes back into view.
        updateUI()
    }

    /**
     * Committing with state loss keeps the call from throwing after the host has saved its state,
     * but the dialog may then be missing after a restore.
     */
    override fun show(manager: FragmentManager, tag: String) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    @UiThread
    private fun updateUI() {
        mTextViewHeader!!.text = viewModel.stake.match_name
        // A max bet of zero or less hides the label with INVISIBLE, so its space in the layout is
        // kept.
        if (viewModel.stake.maxBet.compareTo(BigDecimal.ZERO) > 0) {
            mTextViewMaxBet!!.text = context!!.getString(R.string.express_max_bet, viewModel.stake.maxBet.toInt(2))
            mTextViewMaxBet!!.visibility = View.VISIBLE
        } else {
            mTextViewMaxBet!!.visibility = View.INVISIBLE
        }

        // Shows "<short name>: <rate>" with the rate at two decimals, so a rate of 2.1 shows as
        // "2.10".
        mTextViewResult!!.text = String.format(
                "%s: %s",
                viewModel.stake.outcome_short_name,
                viewModel.stake.outcome_rate.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()
        )
        // Each bonus checkbox appears only when BuildConfig.CUPIS is false and the stake's bonuses
        // contain that bonus. GONE removes it from the layout.
        mCheckBoxUseFreebet!!.visibility = if (BuildConfig.CUPIS == false) viewModel.stake.bonuses?.getFreebet()?.let { View.VISIBLE } ?: View.GONE else View.GONE
        mCheckBoxUsePromo!!.visibility = if (BuildConfig.CUPIS == false) viewModel.stake.bonuses?.getPromo()?.let { View.VISIBLE } ?: View.GONE else View.GONE
    }

    companion object {
        /**
         * These codes are sent as the requestCode to the target's onActivityResult. The target
         * request code that newInstance sets is not read by this class.
         */
        val CODE_SINGLE_ORDINAR = 801
        val CODE_ADD_TO_BASKET = 802
        val CODE_BONUS = 803
        val CODE_FREEBET = 804
        val CODE_PROMO = 805
        val CODE_WELCOME = 806

        /**
         * The argument key that newInstance writes and onCreate reads.
         */
        private val KEY_PARCEL_STAKE = "parcel_stake"
        /**
         * Intent extra keys for the result: the stake as a Parcelable and the sum as a String.
         */
        val EXTRA_STAKE = "stake"
        val EXTRA_STAKE_SUM = "sum"

        /**
         * Use this factory rather than the constructor, since onCreate needs the stake argument
         * and the button handlers need the target fragment.
         */
        fun newInstance(target: Fragment, stake: Stake): AddStakeDialogFragment {
            val dialog = AddStakeDialogFragment()
            val arguments = Bundle()
            arguments.putParcelable(KEY_PARCEL_STAKE, stake)
            dialog.arguments = arguments
            dialog.setTargetFragment(target, CODE_ADD_TO_BASKET)
            return dialog
        }
    }
}
