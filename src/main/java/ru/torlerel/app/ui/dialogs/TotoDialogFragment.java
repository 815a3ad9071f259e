/*
 * Dialog for placing a toto stake. newInstance packs the circulation, parameter map, hash and
 * minimum bet into arguments, and onCreate reads them back and gets the account manager and API.
 * onCreateDialog builds the view and wires the sum field and the two step buttons to the shared
 * mSum. onStart replaces the positive button's handler: it parses the field once more and runs
 * MakeStakeTask on the thread pool. That task shows a spinner, sends the parameters, hash and
 * mSum, and handles the reply on the UI thread, closing the dialog only when the stake is
 * accepted.
 */
package ru.torlerel.app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import javax.inject.Inject;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.api.TorlerelApi;
import ru.torlerel.app.api.response.api2.Base2Response;
import ru.torlerel.app.controllers.account.TorlerelAccountManager;
import ru.torlerel.app.controllers.account.data.BalanceInfo;
import ru.torlerel.app.ui.activities.DepositActivity;

public class TotoDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String KEY_PARAMETERS = "parameters";
    private static final String KEY_HASH = "hash";
    private static final String KEY_MINBET = "minbet";
    private static final String KEY_CIRCULATION = "circulation";
    /**
     * Stake amount shared by the text watcher, the step buttons and MakeStakeTask, which reads it
     * on a background thread. It starts at 100 and is set to 0 when the field holds no valid
     * number.
     */
    private int mSum = 100;
    /**
     * Fixed amount that each take or add press moves mSum by.
     */
    private int mStep = 100;
    private HashMap<String, Long> mParameters;
    private String mHash;
    private int mMinBet;
    private long mCirculation;
    private TorlerelApi mApi;
    /**
     * Gate for updateUI; it is set true in onCreateDialog just before the first refresh.
     */
    private boolean mValid;
    /**
     * Last started stake request; onDestroy cancels it and closes its spinner.
     */
    private MakeStakeTask mTask;

    private TextView mTextViewHeader;
    private ImageButton mButtonTake;
    private ImageButton mButtonAdd;
    private EditText mEditTextSum;
    private TextView mTextViewBalance;
    private TextView mTextViewMaxBet;

    @Inject
    protected TorlerelAccountManager mAccountManager;

    /**
     * circulation and minbet are unboxed as they go into the Bundle, so a null for either throws.
     * The map is stored as a Serializable and is read back in onCreate, including when the
     * fragment is recreated.
     */
    public static TotoDialogFragment newInstance(Long circulation,
                                                 HashMap<String, Long> totoParameters,
                                                 String hash,
                                                 Integer minbet) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_PARAMETERS, totoParameters);
        args.putString(KEY_HASH, hash);
        args.putInt(KEY_MINBET, minbet);
        args.putLong(KEY_CIRCULATION, circulation);

        TotoDialogFragment fragment = new TotoDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TorlerelApplication.getComponent().inject(this);

        PreferenceManager.getDefaultSharedPreferences(getContext());
        mApi = TorlerelApplication.getApi(getContext().getApplicationContext());

        // Unchecked cast: this is the map newInstance stored under the same key.
        mParameters = (HashMap<String, Long>) getArguments().getSerializable(KEY_PARAMETERS);
        mHash = getArguments().getString(KEY_HASH);
        mMinBet = getArguments().getInt(KEY_MINBET);
        mCirculation = getArguments().getLong(KEY_CIRCULATION);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The listener is null here because onStart installs the real one, so that a click does
        // not close the dialog before the reply arrives.
        builder.setPositiveButton(R.string.dialog_make_bet, null);
        builder.setNegativeButton(R.string.dialog_cancel, null);

        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_toto, null);
        mTextViewHeader = (TextView) root.findViewById(R.id.textView_toto_header);
        mButtonTake = (ImageButton) root.findViewById(R.id.imageButton_take);
        mButtonAdd = (ImageButton) root.findViewById(R.id.imageButton_add);
        mEditTextSum = (EditText) root.findViewById(R.id.editText_sum);
        mTextViewBalance = (TextView) root.findViewById(R.id.textView_balance);
        mTextViewMaxBet = (TextView) root.findViewById(R.id.textView_max_bet);

        mEditTextSum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A field holding only 0 is emptied at once; the empty text then fails the check
                // below, the error shows and mSum becomes 0.
                if (charSequence.toString().equals("0")) {
                    mEditTextSum.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // isDigitsOnly is true for empty text, hence the extra emptiness test. Digits too
                // long for an int, such as 3000000000, make parseInt throw and also give the error
                // and 0.
                if (TextUtils.isDigitsOnly(mEditTextSum.getText()) && !TextUtils.isEmpty(mEditTextSum.getText())) {
                    try {
                        mSum = Integer.parseInt(mEditTextSum.getText().toString());
                    } catch (NumberFormatException e) {
                        mEditTextSum.setError(getString(R.string.error_amount_not_valid));
                        mSum = 0;
                    }
                } else {
                    mEditTextSum.setError(mEditTextSum.getContext().getString(R.string.error_amount_not_valid));
                    mSum = 0;
                }
                // false leaves the text alone, because writing the field from inside its own
                // watcher would fire the watcher again.
                updateUI(false);
            }
        });
        mButtonAdd.setOnClickListener(this);
        mButtonTake.setOnClickListener(this);
        mValid = true;
        // Writes the starting 100 into the field, which runs the watcher above and sets mSum from
        // it.
        updateUI(true);

        // Observed with the fragment as lifecycle owner, so the balance line updates whenever the
        // account manager publishes a new value.
        mAccountManager.getBalanceInfo().observe(this, new Observer<BalanceInfo>() {
            @Override
            public void onChanged(@Nullable BalanceInfo balanceInfo) {
                if (balanceInfo != null) {
                    Float sum = balanceInfo.getSum();
                    String currency = balanceInfo.getCurrency();
                    // Whole sums drop the fraction: 250.0 shows as 250, while 12.5 shows with one
                    // decimal place as 12.5.
                    mTextViewBalance.setText(
                            sum.floatValue() == sum.longValue()
                                    ? String.format("%d %s", sum.longValue(), currency)
                                    : String.format("%.1f %s", sum, currency));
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

        // Runs after super.onStart(), which shows the dialog, so its buttons exist by now.
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button makeStakeButton = d.getButton(Dialog.BUTTON_POSITIVE);
            // Setting the button's own click listener bypasses the dialog's dismiss-on-click. The
            // dialog stays open while the request runs, and onPostExecute closes it only on
            // success.
            makeStakeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same check as the text watcher, repeated so that the stake uses the text
                    // shown at the moment of the click.
                    if (TextUtils.isDigitsOnly(mEditTextSum.getText()) && !TextUtils.isEmpty(mEditTextSum.getText())) {
                        try {
                            mSum = Integer.parseInt(mEditTextSum.getText().toString());
                            mTask = new MakeStakeTask();
                            // mParameters and mHash travel in the Pair; the amount is not passed
                            // and is read from mSum when the background step runs.
                            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Pair<>(mParameters, mHash));
                        } catch (NumberFormatException e) {
                            mEditTextSum.setError(getString(R.string.error_amount_not_valid));
                            mSum = 0;
                        }
                    } else {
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
     * A stake request still running when the fragment goes (dismissed, or the screen turns) is
     * dropped with its spinner: its reply would reach a fragment with no context.
     */
    @Override
    public void onDestroy() {
        if (mTask != null) {
            mTask.cancel(false);
            mTask.waitingDialog.dismiss();
        }
        super.onDestroy();
    }


    @UiThread
    private void updateUI(boolean changeSum) {
        // Refreshes the header and the min-bet line from the arguments. With changeSum true it
        // also writes mSum into the field, which runs the text watcher and parses the value back.
        if (mValid) {
            mTextViewHeader.setText(getContext().getString(R.string.toto_circulation, mCirculation));
            // A minimum of 0 or less hides the line; INVISIBLE keeps the line's space, so the
            // layout does not shift.
            if (mMinBet > 0) {
                mTextViewMaxBet.setText(getContext().getString(R.string.toto_min_bet, mMinBet));
                mTextViewMaxBet.setVisibility(View.VISIBLE);
            } else {
                mTextViewMaxBet.setVisibility(View.INVISIBLE);
            }
            if (changeSum) {
                mEditTextSum.setText(String.format("%d", mSum));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The current text is parsed first so that typed edits count before stepping. Non-numeric
        // text counts as 0, while a number too large for an int shows the error and returns
        // without stepping.
        if (TextUtils.isDigitsOnly(mEditTextSum.getText()) && !TextUtils.isEmpty(mEditTextSum.getText())) {
            try {
                mSum = Integer.parseInt(mEditTextSum.getText().toString());
            } catch (NumberFormatException e) {
                mEditTextSum.setError(getString(R.string.error_amount_not_valid));
                return;
            }
        } else {
            mEditTextSum.setError(mEditTextSum.getContext().getString(R.string.error_amount_not_valid));
            mSum = 0;
        }
        if (view == mButtonTake) {
            // Example: 150 minus 100 gives 50, and a second press gives -50, which is clamped to
            // 0.
            mSum -= mStep;
            if (mSum < 0) {
                mSum = 0;
            }
            updateUI(true);
        } else if (view == mButtonAdd) {
            // There is no upper bound: 0 plus 100 gives 100, and the field is rewritten with it.
            mSum += mStep;
            updateUI(true);
        }
    }

    private String removeLeadingZeros(String string) {
        return string.replaceFirst("^0+(?!$)", "");
    }


    /**
     * Runs one stake request: the spinner on the UI thread, the API call on a pool thread, and the
     * reply back on the UI thread.
     */
    protected class MakeStakeTask extends AsyncTask<Pair<HashMap<String, Long>, String>, Void, Base2Response> {
        private ProgressDialog waitingDialog;


        @Override
        protected void onPreExecute() {
            // Built with the fragment's context; onDestroy dismisses it if the fragment goes
            // first.
            waitingDialog = new ProgressDialog(getContext());
            waitingDialog.setMessage(getContext().getString(R.string.dialog_wait));
            waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitingDialog.show();
            super.onPreExecute();
        }


        @Override
        protected Base2Response doInBackground(Pair<HashMap<String, Long>, String>... pair) {
            // Blocking API call; mSum is read here, at send time, so it reflects the last parse.
            return mApi.getCall().saveToto(pair[0].first, pair[0].second, mSum);
        }

        @Override
        protected void onPostExecute(final Base2Response result) {
            if (result != null) {
                // err_code 0 means the stake was accepted: a toast confirms it, the dialog closes
                // and the account manager is asked to update its state.
                if (result.error.err_code == 0) {
                    Toast.makeText(getContext(), R.string.stake_accepted, Toast.LENGTH_SHORT).show();
                    dismiss();
                    mAccountManager.updateAccountState();
                } else if (result.error.err_code == 403) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                    builder
                            .setTitle(result.error.err_desc)
                            .setPositiveButton(R.string.dialog_add_funds, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    DepositActivity.startDeposit(getContext());
                                }
                            })
                            .setNegativeButton(R.string.dialog_ok, null)
                            .setCancelable(true);
                    android.support.v7.app.AlertDialog d = builder.create();
                    d.show();
                } else {
                    // Any other code shows its description as a toast and leaves the stake dialog
                    // open for another try.
                    Toast.makeText(getContext(), result.error.err_desc, Toast.LENGTH_SHORT).show();
                }
            }

            // Reached for every reply, including null, which shows nothing else; the spinner
            // closes here in each case.
            waitingDialog.dismiss();
            setCancelable(true);
        }
    }
}
