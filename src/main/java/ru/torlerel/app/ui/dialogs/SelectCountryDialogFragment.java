package ru.torlerel.app.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.Arrays;

import ru.torlerel.app.R;

/**
 * Asks for the country of the account (countryPref, the same list as the settings screen) before a
 * payment. The first value ("---", none) is not offered. It cannot be dismissed without a choice.
 */
public class SelectCountryDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] entries = getResources().getStringArray(R.array.countryPrefEntries);
        final String[] values = getResources().getStringArray(R.array.countryPrefValues);
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_country)
                .setItems(Arrays.copyOfRange(entries, 1, entries.length), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putString("countryPref", values[which + 1])
                                .apply();
                    }
                })
                .create();
    }
}
