/*
 * Lets the user switch browsing protection on or off and pick which network type it uses, writing
 * each change straight to the runtime's ApplicationSettings. Change listeners push edits into the
 * settings, while onResume pulls the current settings back into the widgets, so the settings
 * object stays the source of truth. The network list is enabled only while protection is on.
 */
package com.telteno.fsms;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;

public class BrowsingProtectionPreferencesActivity extends PreferenceActivity {
	private ListPreference mNetworkSelection;
	private CheckBoxPreference mEnableBrowsingProtection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.fsms_browsing_protection_preferences);

		final ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();

		mEnableBrowsingProtection =
				(CheckBoxPreference) findPreference(getString(R.string.ENABLE_BROWSING_PROTECTION_PREFERENCE_KEY));

		// mNetworkSelection is still unassigned at this point, but it is set later in onCreate,
		// before any change can be delivered.
		mEnableBrowsingProtection.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						applicationSettings.setBrowsingProtectionEnabled(newValue.equals(true));
						mNetworkSelection.setEnabled(newValue.equals(true));
						// Returning true lets the preference framework store the new checked
						// state.
						return true;
					}
				});

		mNetworkSelection = (ListPreference) findPreference(getString(R.string.NETWORK_TO_USE_PREFERENCE_KEY));
		final CharSequence[] entries = mNetworkSelection.getEntries();

		mNetworkSelection.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// The list's entry values must be the decimal ordinals of
						// NetworkToUseType, in the same order as its entries; for example, value
						// "1" selects values()[1] and shows entries[1] as the summary.
						int networkToUseOrdinal = Integer.parseInt((String) newValue);
						applicationSettings.setNetworkToUse(ApplicationSettings.NetworkToUseType.values()[networkToUseOrdinal]);

						CharSequence newSummary = entries[networkToUseOrdinal];
						mNetworkSelection.setSummary(newSummary);

						return true;
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();

		ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();

		boolean browsingProtectionSetting = applicationSettings.getBrowsingProtectionEnabled();
		mEnableBrowsingProtection.setChecked(browsingProtectionSetting);
		mNetworkSelection.setEnabled(browsingProtectionSetting);

		CharSequence[] entries = mNetworkSelection.getEntries();
		// setValueIndex keeps the list's stored value in line with the settings, even if they were
		// changed elsewhere.
		int networkToUseOrdinal= applicationSettings.getNetworkToUse().ordinal();

		mNetworkSelection.setSummary(entries[networkToUseOrdinal]);
		mNetworkSelection.setValueIndex(networkToUseOrdinal);
	}
}
