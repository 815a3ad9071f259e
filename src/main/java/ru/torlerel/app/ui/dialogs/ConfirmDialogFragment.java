/*
 * Shows a confirmation dialog listing the basket entries passed in. On confirm it returns the bet
 * sum, plus the system size for non-express types, to the target fragment through
 * onActivityResult. newInstance packs everything into arguments and picks the request code from
 * the bet type. onCreate unpacks the arguments, onCreateDialog builds the list, and onStart wires
 * the confirm button. Only the confirm button sends a result; cancel just closes the dialog.
 */
package ru.torlerel.app.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

import ru.torlerel.app.R;
import ru.torlerel.app.api.response.api2.Basket2Response;
import ru.torlerel.app.ui.adapters.ConfirmBasketAdapter;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Request codes passed to the target fragment, 701 for type 2 and 702 for type 3, so the
     * target can tell which kind of bet was confirmed.
     */
    public static final int CODE_EXPRESS = 701;
    public static final int CODE_SYSTEM = 702;
    public static final String EXTRA_SUM = "sum";
    public static final String EXTRA_SYTEM_SIZE = "system_size";
    private static final String KEY_TYPE = "type";
    private static final String KEY_SUM = "sum";
    private static final String KEY_SYSTEM_SIZE = "system_size";
    private static final String KEY_DATA = "data";

    private int mType;
    private int mSum;
    private String mSystemSize;
    private HashMap<String, Basket2Response.BasketItem> mData;
    private ConfirmBasketAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public static ConfirmDialogFragment newInstance(Fragment target, int type, int sum, String sytemSize, HashMap<String, Basket2Response.BasketItem> stakes_list) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putInt(KEY_SUM, sum);
        args.putString(KEY_SYSTEM_SIZE, sytemSize);
        args.putSerializable(KEY_DATA, stakes_list);
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        // Type 2 maps to CODE_EXPRESS and type 3 to CODE_SYSTEM; other types set no target.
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
        mType = getArguments().getInt(KEY_TYPE);
        mSum = getArguments().getInt(KEY_SUM);
        mSystemSize = getArguments().getString(KEY_SYSTEM_SIZE);
        // The map passes through the bundle as Serializable, so the cast is unchecked; a missing
        // key leaves mData null.
        mData = (HashMap<String, Basket2Response.BasketItem>) getArguments().getSerializable(KEY_DATA);
        mAdapter = new ConfirmBasketAdapter();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.dialog_confirm, null);
        // The empty listener still lets the neutral button close the dialog, and no result is
        // sent.
        builder.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        updateUI();
        builder.setView(root);
        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * Feeds the basket map to the adapter, and is skipped when the fragment has no context.
     */
    @UiThread
    private void updateUI() {
        if (getContext() != null) {
            mAdapter.setResponse(mData);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // Looked up after super.onStart has shown the dialog; the replacement listener sends
            // the result and then dismisses.
            Button confirmButton = d.getButton(Dialog.BUTTON_POSITIVE);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 sends only the sum; every other type also sends the system size given
                    // to newInstance.
                    if (mType == 2) {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_SUM, mSum);
                        // Called directly on the target with RESULT_OK and the request code set in
                        // newInstance.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    } else {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_SUM, mSum);
                        data.putExtra(EXTRA_SYTEM_SIZE, mSystemSize);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    }
                    dismiss();
                }
            });
        }
    }
}
