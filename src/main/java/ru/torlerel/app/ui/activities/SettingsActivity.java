/*
 * Shows the app's settings screen: the activity hosts a preference fragment inflated from the
 * settings XML, with an Up button that closes it. The fragment wires two preferences. One logs the
 * user out through the application's API object and closes the screen. The other opens the
 * change-password dialog.
 */
package ru.torlerel.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ru.torlerel.app.TorlerelApplication;
import ru.torlerel.app.R;
import ru.torlerel.app.ui.dialogs.ChangePasswordDialogFragment;

public class SettingsActivity extends BaseTorlerelActivity {

    public static void start(final Context context){
        Intent starter = new Intent(context, SettingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // PreferenceFragment is a framework fragment, so it goes through getFragmentManager()
        // rather than the support manager; replace() keeps a single fragment in the container.
        getFragmentManager().beginTransaction().replace(R.id.container, new prefFragment()).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up (home) item is consumed here; every other item falls through to the
        // superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Static so the system can re-instantiate the fragment by its class without an enclosing
     * activity instance.
     */
    public static class prefFragment extends PreferenceFragment{
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            addPreferencesFromResource(R.xml.settings);

            // findPreference returns null when the key is absent from the settings XML, so these
            // keys must match that resource.
            Preference logout = findPreference("logoutPref");
            logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The hosting activity is passed to logout, and the settings screen is
                    // finished right after.
                    TorlerelApplication.getApi(getActivity().getApplicationContext()).logout(getActivity());
                    getActivity().finish();
                    return  true;
                }
            });

            Preference change_password = findPreference("changePasswordPref");
            change_password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ChangePasswordDialogFragment dialog = ChangePasswordDialogFragment.newInstance();
                    // The dialog is a support-library fragment, so it needs the AppCompat
                    // activity's support manager, not the framework one the preferences use.
                    FragmentManager fragmentManager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
                    dialog.show(fragmentManager, "CHANGE_PASS");
                    return true;
                }
            });

            return super.onCreateView(inflater, container, savedInstanceState);
        }  //onCreateView
    }

}
