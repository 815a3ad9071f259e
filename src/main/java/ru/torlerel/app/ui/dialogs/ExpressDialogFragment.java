/*
 * Lets the user pick a stake for an express bet (type 2) or a system bet (other types) and returns
 * it to the target fragment via onActivityResult. newInstance packs the type, optional max bet,
 * coefficient, system options and a light flag into arguments. onCreate unpacks them and reads the
 * plus/minus step from preferences, onCreateDialog builds the views, and updateUI fills them
 * according to the type. The sum lives in mSum and is kept in step with the edit field by a text
 * watcher, the step buttons and the bet button. The balance line follows the account manager's
 * LiveData under the fragment's lifecycle.
 */
package ru.torlerel.app.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import javax.inject.Inject;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.response.api2.Basket2Response;
import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.controllers.account.data.BalanceInfo;

public class ExpressDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final int CODE_EXPRESS = 701;
    public static final int CODE_SYSTEM = 702;
    public static final String EXTRA_SUM = "sum";
    public static final String EXTRA_SYSTEM_SIZE = "system_size";
    private static final String KEY_TYPE = "type";
    /**
     * Holds the same string as EXTRA_SYSTEM_SIZE, but here it keys the argument that carries the
     * list of system options.
     */
    private static final String KEY_SYSTEM = "system_size";
    private static final String KEY_MAX_BET = "max_bet";
    private static final String KEY_LIGHT = "light";
    private static final String KEY_COEF = "express_coef";
    /**
     * Filled in onCreate by the application component before any other use.
     */
    @Inject
    TorlerelAccountManager mAccountManager;
    private int mType;
    /**
     * Starting value only; onCreate overwrites it with the step for the bet type.
     */
    private int mSum = 100;
    /**
     * Null when newInstance got no max bet, which hides the max-bet line.
     */
    private Integer mMaxBet = null;
    private boolean mLight = false;
    private Double mCoef;
    private ArrayList<Basket2Response.BasketSystemItem> mSystem;
    private Spinner mSpinner;
    private TextView mTextViewHeader;
    private EditText mEditTextSum;
    private TextView mTextViewCoefficient;
    private TextView mTextViewMaxBet;
    private ImageButton mButtonTake;
    private ImageButton mButtonAdd;
    private TextView mTextViewPossibileWin;
    private TextView mTextViewBalance;
    /**
     * Defaults that onCreate replaces with preference values; mStep is the one the plus and minus
     * buttons use.
     */
    private int mExpressStep = 250;
    private int mSystemStep = 500;
    private int mStep = 250;
    private Handler mHandler;
    /**
     * Id of the chosen system option, set just before the result is sent.
     */
    private String mSystemId;
    private TorlerelApi mApi;

    public static ExpressDialogFragment newInstance(Fragment target, int type, Integer maxbet, boolean
            light, Double express_coeff, ArrayList<Basket2Response.BasketSystemItem> systemsize) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        // Stored only when present, so onCreate recognises an absent max bet by the missing key
        // rather than by a zero.
        if (maxbet != null) {
            args.putInt(KEY_MAX_BET, maxbet);
        }
        args.putDouble(KEY_COEF, express_coeff);
        args.putSerializable(KEY_SYSTEM, systemsize);
        args.putBoolean(KEY_LIGHT, light);
        ExpressDialogFragment fragment = new ExpressDialogFragment();
        fragment.setArguments(args);
        switch (type) {
            case 2:
                fragment.setTargetFragment(target, CODE_EXPRESS);
                break;
            case 3:
                fragment.setTargetFragment(target, CODE_SYSTEM);
                break;
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first so that mAccountManager is set before onCreateDialog observes it.
        TorlerelApplication.getComponent().inject(this);
        mHandler = new Handler();
        mApi = TorlerelApplication.getApi(getContext().getApplicationContext());
        mType = getArguments().getInt(KEY_TYPE);
        if (getArguments().containsKey(KEY_MAX_BET)) {
            mMaxBet = getArguments().getInt(KEY_MAX_BET);
        }
        mCoef = getArguments().getDouble(KEY_COEF);
        mLight = getArguments().getBoolean(KEY_LIGHT);
        mSystem = (ArrayList<Basket2Response.BasketSystemItem>) getArguments().getSerializable(KEY_SYSTEM);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Step preferences are stored as strings and parsed to int, with defaults 250 and 500 when
        // unset.
        mExpressStep = Integer.parseInt(prefs.getString("stepExpressPref", "250"));
        mSystemStep = Integer.parseInt(prefs.getString("stepSystemPref", "500"));
        // Type 2 uses the express step and any other type the system step. The first sum shown
        // equals one step, e.g. 250 for an express bet with no preference set.
        if (mType == 2) {
            mStep = mExpressStep;
        } else {
            mStep = mSystemStep;
        }
        mSum = mStep;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.dialog_make_bet, null);
        builder.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_express, null);
        mTextViewHeader = (TextView) root.findViewById(R.id.textView_header);
        mTextViewCoefficient = (TextView) root.findViewById(R.id.textView_coefficient);
        mTextViewMaxBet = (TextView) root.findViewById(R.id.textView_max_bet);
        mButtonTake = (ImageButton) root.findViewById(R.id.imageButton_take);
        mButtonAdd = (ImageButton) root.findViewById(R.id.imageButton_add);
        mEditTextSum = (EditText) root.findViewById(R.id.editText_sum);
        mTextViewPossibileWin = (TextView) root.findViewById(R.id.textView_possible_win);
        mSpinner = (Spinner) root.findViewById(R.id.spinner);
        mTextViewBalance = (TextView) root.findViewById(R.id.textView_balance);
        mEditTextSum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "0" is cleared, which re-enters this watcher with empty text. Parsing the
                // empty text fails and shows the error while mSum keeps its last value, so typing
                // never sets a zero sum.
                if (s.toString().equals("0")) {
                    mEditTextSum.setText("");
                }
                try {
                    // Reads the field rather than s, since s may have just been cleared above.
                    // updateUI(false) refreshes the labels without writing the field back, which
                    // would retrigger this watcher.
                    mSum = Integer.parseInt(mEditTextSum.getText().toString());
                    updateUI(false);
                } catch (NumberFormatException nfe) {
                    mEditTextSum.setError(getString(R.string.error_amount_not_valid));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mButtonAdd.setOnClickListener(this);
        mButtonTake.setOnClickListener(this);
        // Fills the views for the bet type and writes the starting sum into the field, which also
        // fires the watcher above.
        updateUI(true);

        // Observed with the fragment as lifecycle owner; each new balance replaces the balance
        // line.
        mAccountManager.getBalanceInfo().observe(this, new Observer<BalanceInfo>() {
            @Override
            public void onChanged(@Nullable BalanceInfo balanceInfo) {
                if (balanceInfo != null) {
                    Float sum = balanceInfo.getSum();
                    String currency = balanceInfo.getCurrency();
                    // Whole sums print without decimals and others with one, so 12.0 shows as "12"
                    // and 12.5 as "12.5", each followed by the currency.
                    mTextViewBalance.setText(sum == sum.longValue() ?
                            String.format("%d %s", sum.longValue(), currency) :
                            String.format("%.1f %s", sum, currency));
                }
            }
        });

        builder.setView(root);
        builder.setCancelable(true);
        return builder.create();
    }

    @UiThread
    private void updateUI(boolean setSum) {
        if (getContext() != null) {
            if (mType == 2) {
                mTextViewHeader.setText(R.string.tab_express);
                // The shown coefficient is capped at 1000, and the possible win uses the capped
                // value. A coefficient of 2.5 with sum 250 shows 625; a coefficient of 1500 with
                // sum 250 shows 250000.
                Double visible_coef = mCoef > 1000 ? 1000 : mCoef;
                mTextViewCoefficient.setText(getContext().getString(R.string.express_coef, visible_coef));
                if (mMaxBet != null) {
                    mTextViewMaxBet.setVisibility(View.VISIBLE);
                    mTextViewMaxBet.setText(getContext().getString(R.string.express_max_bet, mMaxBet));
                } else {
                    mTextViewMaxBet.setVisibility(View.GONE);
                }

                mTextViewPossibileWin.setVisibility(View.VISIBLE);
                mTextViewPossibileWin.setText(getContext().getString(R.string.dialog_text_possible_win, (int) (visible_coef * mSum)));
                mTextViewCoefficient.setVisibility(View.VISIBLE);
                // The light flag hides the max-bet line even when a max bet was given, overriding
                // the visibility set just above.
                if (mLight) {
                    mTextViewMaxBet.setVisibility(View.GONE);
                } else if (mMaxBet != null) {
                    mTextViewMaxBet.setVisibility(View.VISIBLE);
                }
                mSpinner.setVisibility(View.GONE);
            } else {
                mTextViewHeader.setText(R.string.tab_system);
                ArrayList<String> list = new ArrayList<String>();
                // Iterates mSystem directly, so the system branch needs a non-null list of
                // options.
                for (Basket2Response.BasketSystemItem item : mSystem) {
                    list.add(item.name);
                }
                // The adapter is rebuilt on every call, so the current selection is read first and
                // restored afterwards. Before the first adapter there is none (-1), and the new
                // adapter's first item stays selected.
                Integer selected = mSpinner.getSelectedItemPosition();
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mSpinner.getContext(), R.layout.item_spinner, list);
                mSpinner.setAdapter(adapter);
                if (selected >= 0) mSpinner.setSelection(selected);

                mTextViewPossibileWin.setVisibility(View.GONE);
                mTextViewCoefficient.setVisibility(View.GONE);
                mSpinner.setVisibility(View.VISIBLE);
                mTextViewMaxBet.setVisibility(View.GONE);
            }
            // Only the first build and the step buttons pass true; writing the field on the
            // watcher's path would fire the watcher again.
            if (setSum) {
                mEditTextSum.setText(String.format("%d", mSum));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A non-empty, all-digit field is required before parsing, so a minus sign or decimal
        // point shows the error without changing the sum; digits too long for an int are caught by
        // the parse.
        if (TextUtils.isDigitsOnly(mEditTextSum.getText()) && !TextUtils.isEmpty(mEditTextSum.getText())) {
            try {
                mSum = Integer.parseInt(mEditTextSum.getText().toString());
            } catch (NumberFormatException nfe) {
                mEditTextSum.setError(getString(R.string.error_amount_not_valid));
                return;
            }
            if (v == mButtonTake) {
                // Minus clamps at zero: with step 250 and sum 100 the result is 0, not -150.
                mSum -= mStep;
                if (mSum < 0) {
                    mSum = 0;
                }
                updateUI(true);
            } else if (v == mButtonAdd) {
                // Plus adds one step, with no upper limit in this method.
                mSum += mStep;
                updateUI(true);
            }
        } else {
            mEditTextSum.setError(mEditTextSum.getContext().getString(R.string.error_amount_not_valid));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            final Button addToBasketButton = d.getButton(Dialog.BUTTON_POSITIVE);

            addToBasketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isDigitsOnly(mEditTextSum.getText()) && !TextUtils.isEmpty(mEditTextSum.getText())) {
                        // As with the step buttons, digits beyond int range show the error.
                        try {
                            mSum = Integer.parseInt(mEditTextSum.getText().toString());
                        } catch (NumberFormatException nfe) {
                            mEditTextSum.setError(getString(R.string.error_amount_not_valid));
                            return;
                        }
                        // Type 2 sends the sum only. Other types also need a valid spinner
                        // selection; without one the handler returns, nothing is sent and the
                        // dialog stays open.
                        if (mType == 2) {
                            Intent data = new Intent();
                            data.putExtra(EXTRA_SUM, mSum);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                        } else {
                            int position = mSpinner.getSelectedItemPosition();
                            if (mSystem == null || position >= mSystem.size() || position < 0) {
                                return;
                            }
                            // Sends the selected option's id, not its displayed name. Spinner
                            // positions match mSystem because updateUI builds the name list in the
                            // same order.
                            mSystemId = mSystem.get(position).id.toString();
                            Intent data = new Intent();
                            data.putExtra(EXTRA_SUM, mSum);
                            data.putExtra(EXTRA_SYSTEM_SIZE, mSystemId);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                        }
                        // Closes only after a result has been sent; invalid input returns earlier
                        // and keeps the dialog open.
                        dismiss();
                    } else {
                        // Set the error message
                        mEditTextSum.setError(getResources().getString(R.string.error_amount_not_valid));
                    }
                }
            });
        }
    }
}
