/*
 * Shows the general settings screen and keeps its automatic-update list in step with the stored
 * ApplicationSettings value, both when the screen opens and when the user picks a new entry.
 */
package com.telteno.fsms;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;

public class GeneralPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fsms_general_preferences);

        final ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();
        
        final ListPreference automaticUpdate = (ListPreference) findPreference(getString(R.string.AUTOMATIC_UPDATE_PREFERENCE_KEY));
        final CharSequence[] entries = automaticUpdate.getEntries();
        // The enum ordinal doubles as the list index, so the entries array must list its labels in
        // the enum's declaration order.
        final int index = applicationSettings.getAutomaticUpdateType().ordinal();
        automaticUpdate.setSummary(entries[index]);
        automaticUpdate.setValueIndex(index);
        
        automaticUpdate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {

                // Each entry value must be its own index as a string, such as "1" for the second
                // entry; a non-numeric value throws NumberFormatException.
                final int index = Integer.parseInt((String) newValue);
                applicationSettings.setAutomaticUpdateType(ApplicationSettings.AutomaticUpdateType.values()[index]);

                final CharSequence value = entries[index];
                automaticUpdate.setSummary(value);
                // Returning true lets the ListPreference store the new value.
                return true;
            }
        });
    }
}
