/*
 * Shows a dialog where the user picks a whole-number stake sum for one outcome and then hands it
 * back to the target fragment through onActivityResult. A newInstance overload packs the stake,
 * sport id, names, optional sum, live flag and edit flag into arguments, and onCreate unpacks them
 * and reads the step size from preferences. onCreateDialog builds the view and wires the text
 * watcher and the +/- buttons, which all rewrite the shared mSum and then call updateUI. onStart
 * then replaces the neutral and positive button listeners so that invalid input keeps the dialog
 * open. The balance line follows the account manager's LiveData while the fragment lives.
 */
package ru.torlerel.app.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import javax.inject.Inject;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.response.api2.Basket2Response;
import ru.torlerel.app.api.response.api2.common.Stake2;
import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.controllers.account.data.BalanceInfo;

public class MakeBonusStakeDialogFragment extends DialogFragment implements
        View.OnClickListener {
    /**
     * Bundle keys for the fragment arguments; the EXTRA_ constants below are the keys of the
     * result Intent that the target fragment reads.
     */
    private static final String KEY_STAKE = "stake";
    private static final String KEY_STAKE_SUM = "sum";
    private static final String KEY_SPORT_ID = "sport_id";
    private static final String KEY_MATCH_NAME = "match_name";
    private static final String KEY_CHAMP_FULL_NAME = "champ_fullname";
    private static final String KEY_LIVE = "live";
    private static final String KEY_EDIT = "edit";
    private static final String KEY_APID = "apid";
    public static final String EXTRA_STAKE_VALUE = "value";
    public static final String EXTRA_STAKE_SUM = "sum";
    public static final String EXTRA_STAKE_SPORT_ID = "sport_id";
    public static final String EXTRA_STAKE_APID = "apid";
    public static final String EXTRA_STAKE_LIVE = "live";
    public static final String EXTRA_EDIT_MODE = "edit_mode";
    /**
     * Request codes sent to the target's onActivityResult: 801 when the bet is placed at once from
     * the neutral button, 802 when the stake goes to the basket from the positive button.
     */
    public final static int CODE_SINGLE_ORDINAR = 801;
    public final static int CODE_ADD_TO_BASKET = 802;
    private TextView mTextViewHeader;
    private TextView mTextViewResult;
    private ImageButton mButtonTake;
    private ImageButton mButtonAdd;
    private EditText mEditTextSum;
    private TextView mTextViewPossibleWin;
    private Stake2 mStake;
    private TextView mTextViewBalance;
    private TextView mTextViewMaxBet;
    /**
     * updateUI draws nothing while this is false; onCreateDialog sets it once the views exist.
     */
    private boolean mValid;
    private Boolean mLive;
    private TorlerelApi mApi;
    private long mSportId;
    private String mMatchName;
    private String mChampFullName;
    private boolean mEditMode = false;

    /**
     * The current sum in whole units; onCreate replaces the 100 with the argument sum or, if there
     * is none, with the step.
     */
    private int mSum = 100; // sum
    /**
     * The amount each +/- press adds or removes, read in onCreate from the "stepPref" preference.
     */
    private int mStep = 100;

    /**
     * Filled by the members injector in onCreate, which runs before onCreateDialog reads the
     * balance from it.
     */
    @Inject
    TorlerelAccountManager mAccountManager;

    /**
     * Rebuilds a Stake2 from a basket item so that an existing basket entry can be edited;
     * editmode is true, so the positive button later only dismisses.
     */
    public static MakeBonusStakeDialogFragment newInstance(Fragment target, Basket2Response.BasketItem basketItem) {
        Stake2 stake = new Stake2();
        stake.apid = basketItem.bb;
        stake.v = basketItem.value;
        stake.n = basketItem.event_name;
        stake.live = basketItem.isLive();
        stake.max = basketItem.new_max_bet;
        // basketItem.spid is unboxed here, so it must not be null.
        return newInstance(target, basketItem.spid.intValue(), basketItem.matchname, basketItem.champname, stake, basketItem.sum, stake.live, true);
    }

    public static MakeBonusStakeDialogFragment newInstance(Fragment target, long sportId, String matchName, String champName, Stake2 stake, Integer sum, boolean live) {
        return newInstance(target, sportId, matchName, champName, stake, sum, live, false);
    }

    private static MakeBonusStakeDialogFragment newInstance(Fragment target, long sportId, String matchName, String champName, Stake2 stake, Integer sum, boolean live, boolean editmode) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_STAKE, stake);
        args.putLong(KEY_SPORT_ID, sportId);
        args.putString(KEY_MATCH_NAME, matchName);
        args.putString(KEY_CHAMP_FULL_NAME, champName);
        // The sum is left out when it is null, so that onCreate can see it is absent and fall back
        // to the step.
        if(sum != null){
            args.putInt(KEY_STAKE_SUM, sum);
        }
        args.putBoolean(KEY_LIVE, live);
        args.putBoolean(KEY_EDIT, editmode);

        MakeBonusStakeDialogFragment fragment = new MakeBonusStakeDialogFragment();
        fragment.setArguments(args);
        // The buttons call the target directly with their own request code, so the code stored
        // here is not the one the target receives.
        fragment.setTargetFragment(target, CODE_ADD_TO_BASKET);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come before onCreateDialog, which reads mAccountManager.
        TorlerelApplication.getComponent().inject(this);

        // The preference is stored as a string, so "50" gives a step of 50; a non-numeric value
        // makes parseInt throw.
        mStep = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("stepPref", "100"));

        mApi = TorlerelApplication.getApi(getContext().getApplicationContext());

        mStake = (Stake2) getArguments().getSerializable(KEY_STAKE);
        mSportId = getArguments().getLong(KEY_SPORT_ID);
        mMatchName = getArguments().getString(KEY_MATCH_NAME);
        mChampFullName = getArguments().getString(KEY_CHAMP_FULL_NAME);
        mLive = getArguments().getBoolean(KEY_LIVE);
        mEditMode = getArguments().getBoolean(KEY_EDIT);
        // With no sum argument and a step of 50, the dialog opens at 50.
        if(getArguments().containsKey(KEY_STAKE_SUM)){
            mSum = getArguments().getInt(KEY_STAKE_SUM);
        }else{
            mSum = mStep;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The null listeners are replaced in onStart, because the default button handling
        // dismisses the dialog on every click.
        builder.setPositiveButton(R.string.dialog_add_to_cart, null);
        builder.setNeutralButton(R.string.dialog_make_bet, null);

        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_to_cart, null);

        mTextViewHeader = (TextView)root.findViewById(R.id.textView_header);
        mTextViewResult = (TextView)root.findViewById(R.id.textView_result);
        mButtonTake = (ImageButton)root.findViewById(R.id.imageButton_take);
        mButtonAdd = (ImageButton)root.findViewById(R.id.imageButton_add);
        mEditTextSum = (EditText)root.findViewById(R.id.editText_sum);
        mTextViewPossibleWin = (TextView)root.findViewById(R.id.textView_possible_win);
        mTextViewBalance = (TextView)root.findViewById(R.id.textView_balance);
        mTextViewMaxBet = (TextView)root.findViewById(R.id.textView_max_bet);
        mEditTextSum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "0" is cleared; that setText fires the watcher again with empty text,
                // which flags the field and sets mSum to 0.
                if(s.toString().equals("0")){
                    mEditTextSum.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // isDigitsOnly rejects signs and spaces; parseInt still fails past
                // Integer.MAX_VALUE, for example on "9999999999", and that case also counts as 0.
                if (TextUtils.isDigitsOnly(mEditTextSum.getText()) && !TextUtils.isEmpty(mEditTextSum.getText())) {
                    try {
                        mSum =  Integer.parseInt(mEditTextSum.getText().toString());
                    } catch (NumberFormatException e) {
                        mEditTextSum.setError(getString(R.string.error_amount_not_valid));
                        mSum = 0;
                    }
                }else{
                    mEditTextSum.setError(mEditTextSum.getContext().getString(R.string.error_amount_not_valid));
                    mSum = 0;
                }
                // false keeps updateUI from writing the field's text again from inside the field's
                // own watcher.
                updateUI(false);
            }
        });

        mButtonAdd.setOnClickListener(this);
        mButtonTake.setOnClickListener(this);

        mValid = true;
        // Writing mSum into the field fires the watcher, which parses the same value back.
        updateUI(true);

        mAccountManager.getBalanceInfo().observe(this, new Observer<BalanceInfo>() {
            @Override
            public void onChanged(@Nullable BalanceInfo balanceInfo) {
                // With "%.1f" a fractional balance of 250.75 shows as 250.8.
                if (balanceInfo != null) {
                    Float sum = balanceInfo.getSum();
                    String currency = balanceInfo.getCurrency();
                    //если сумма целая то показываем ее без знака после запятой
                    mTextViewBalance.setText(sum.floatValue() == sum.longValue() ? String.format("%d %s", sum.longValue(), currency) : String.format("%.1f %s", sum, currency));
                }
            }
        });

        builder.setView(root);
        builder.setCancelable(true);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then no buttons are
        // wired.
        AlertDialog d = (AlertDialog)getDialog();
        if(d != null)
        {
            // The sum is parsed again from the field instead of trusting mSum; on a parse failure
            // the dialog stays open. The result carries CODE_SINGLE_ORDINAR and the edit flag.
            Button singleStakeButton = d.getButton(Dialog.BUTTON_NEUTRAL);
            singleStakeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isDigitsOnly(mEditTextSum.getText()) && !TextUtils.isEmpty(mEditTextSum.getText())) {
                        try {
                            mSum = Integer.parseInt(mEditTextSum.getText().toString());
                        } catch (NumberFormatException e) {
                            mEditTextSum.setError(getString(R.string.error_amount_not_valid));
                            return;
                        }
                        Intent data = new Intent();
                        data.putExtra(EXTRA_STAKE_APID, mStake.apid);
                        data.putExtra(EXTRA_STAKE_VALUE, mStake.v);
                        data.putExtra(EXTRA_STAKE_LIVE, mLive);
                        data.putExtra(EXTRA_STAKE_SUM, mSum);
                        data.putExtra(EXTRA_EDIT_MODE, mEditMode);
                        data.putExtra(EXTRA_STAKE_SPORT_ID, mSportId);
                        getTargetFragment().onActivityResult(CODE_SINGLE_ORDINAR, Activity.RESULT_OK, data);
                        dismiss();
                    } else {
                        mEditTextSum.setError(getResources().getString(R.string.error_amount_not_valid));
                    }
                }
            });
            // In edit mode this button only closes the dialog and sends no result; otherwise it
            // sends CODE_ADD_TO_BASKET without the edit flag.
            Button addToBasketButton = d.getButton(Dialog.BUTTON_POSITIVE);
            addToBasketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isDigitsOnly(mEditTextSum.getText()) && !TextUtils.isEmpty(mEditTextSum.getText())) {
                        try {
                            mSum = Integer.parseInt(mEditTextSum.getText().toString());
                        } catch (NumberFormatException e) {
                            mEditTextSum.setError(getString(R.string.error_amount_not_valid));
                            mSum = 0;
                            return;
                        }
                        if(mEditMode) {
                            dismiss();
                        }else{
                            Intent data = new Intent();
                            data.putExtra(EXTRA_STAKE_APID, mStake.apid);
                            data.putExtra(EXTRA_STAKE_VALUE, mStake.v);
                            data.putExtra(EXTRA_STAKE_LIVE, mLive);
                            data.putExtra(EXTRA_STAKE_SUM, mSum);
                            data.putExtra(EXTRA_STAKE_SPORT_ID, mSportId);
                            getTargetFragment().onActivityResult(CODE_ADD_TO_BASKET, Activity.RESULT_OK, data);
                            dismiss();
                        }
                    }else{
                        // Empty or non-digit input keeps the dialog open and marks the field.
                        mEditTextSum.setError(mEditTextSum.getContext().getString(R.string.error_amount_not_valid));
                        mSum = 0;
                    }
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Redraws the header, max bet, outcome line and possible win. The win is truncated to int: a
     * sum of 150 at odds 1.85 gives 277.5, shown as 277. changeSum true also writes mSum into the
     * field.
     */
    @UiThread
    private void updateUI(boolean changeSum)
    {
        if(mValid)
        {
            mTextViewHeader.setText(mMatchName);
            // A max of zero or less hides the line with INVISIBLE, so the layout keeps its space.
            if(mStake.max > 0) {
                mTextViewMaxBet.setText(getContext().getString(R.string.express_max_bet, mStake.max));
                mTextViewMaxBet.setVisibility(View.VISIBLE);
            }else {
                mTextViewMaxBet.setVisibility(View.INVISIBLE);
            }
            // The odds are shown to two decimals, for example "name: 1.85".
            mTextViewResult.setText(String.format("%s: %.2f", mStake.n, mStake.v));
            if(changeSum){
                mEditTextSum.setText(String.format("%d", mSum));
            }
            mTextViewPossibleWin.setText(getContext().getString(R.string.dialog_text_possible_win, (int)(mSum * mStake.v)));

        }
    }

    /**
     * The +/- handler first syncs mSum from the field so that typed edits count; an invalid field
     * counts as 0, so "+" then yields exactly one step.
     */
    @Override
    public void onClick(View v) {
        if (TextUtils.isDigitsOnly(mEditTextSum.getText()) && !TextUtils.isEmpty(mEditTextSum.getText())) {
            try {
                mSum = Integer.parseInt(mEditTextSum.getText().toString());
            } catch (NumberFormatException e) {
                mEditTextSum.setError(getString(R.string.error_amount_not_valid));
                return;
            }
        }else{
            mEditTextSum.setError(mEditTextSum.getContext().getString(R.string.error_amount_not_valid));
            mSum = 0;
        }
        if(v == mButtonTake)
        {
            mSum -= mStep;
            // Minus is clamped at zero: 50 minus a step of 100 gives 0.
            if(mSum < 0) {
                mSum = 0;
            }

            updateUI(true);
        } else if(v == mButtonAdd)
        {
            mSum += mStep;
            updateUI(true);
        }
    }

    /**
     * Commits while allowing state loss, so showing after the state is saved does not throw, but
     * the dialog may then be missing after a restore.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    private String removeLeadingZeros(String string) {
        return string.replaceFirst("^0+(?!$)", "");
    }

}
