/*
 * An EditTextPreference whose summary always shows its stored text and which refuses empty input.
 * Each constructor calls init to install the change listener.
 */
package ru.torlerel.app.ui.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

public class EditTextPreferenceWtihSummary extends EditTextPreference {

    public EditTextPreferenceWtihSummary(final Context pContext, final AttributeSet pAttrs,
            final int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        init();
    }

    public EditTextPreferenceWtihSummary(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);
        init();
    }

    public EditTextPreferenceWtihSummary(final Context pContext) {
        super(pContext);
        init();
    }

    private void init() {
        // Returning false when the new text is empty rejects it, so the previous value stays
        // stored. Otherwise the text becomes the summary.
        setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(!TextUtils.isEmpty(newValue.toString())) {
                    preference.setSummary(newValue.toString());
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * The summary is read from the stored text, so it tracks the value whatever setSummary last
     * set.
     */
    @Override
    public CharSequence getSummary() {
        return super.getText();
    }
}
