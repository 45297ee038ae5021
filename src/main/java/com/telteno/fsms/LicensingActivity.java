/*
 * Shows a license agreement in BaseActivity's body and bottom layouts, with a link that opens the
 * license text in LoadWebviewActivity. Pressing OK stores acceptance in the application settings.
 * It then starts ProductActivationActivity for a result and passes that result back to its own
 * caller before finishing. On resume it closes at once if acceptance is already stored.
 */
package com.telteno.fsms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;

public class LicensingActivity extends BaseActivity implements View.OnClickListener {

	private static final int PRODUCT_ACTIVATION_CODE = 1;

	private Button mOkButton = null;

	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.BOTTOM_OK_BUTTON: {
				// Disabling the button stops a second tap from starting a second activation screen
				// while the first is pending.
				mOkButton.setEnabled(false);
				getIntent();
				// Acceptance is saved before activation starts, so onResume closes this screen on
				// later visits even if activation never completes.
				RuntimeEngine.getApplicationSettings().setLicenseAcceptance(true);
				final Intent intent = new Intent(this, ProductActivationActivity.class);
					startActivityForResult(intent, PRODUCT_ACTIVATION_CODE);
				break;
			}
			case R.id.LICENSING_URL: {
				final Intent intent = new Intent(this, LoadWebviewActivity.class);
				intent.putExtra("QueryUrl", getString(R.string.LICENSE_URL));
				startActivity(intent);
				break;
			}
			default:

			break;
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addBodyLayoutComponents();
		addBottomLayoutComponents();
		setBannerSubTitle(R.string.EULA_TITLE);
		// The caller receives this code unless onActivityResult replaces it with the activation
		// outcome.
		setResult(PRODUCT_ACTIVATION_CODE);
	}

	@Override
	protected void onResume() {
		final ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();
		// Nothing to show once the license has been accepted
		boolean licenseAccepted = applicationSettings.getLicenseAcceptance();
		if (licenseAccepted) {
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PRODUCT_ACTIVATION_CODE) {
			// Forwards the activation outcome unchanged to whoever started this screen.
			setResult(resultCode);
			finish();
		}
	}
	private void addBottomLayoutComponents() {
		final RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.BOTTOM_LAYOUT);
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View buttonsLayout = inflater.inflate(R.layout.fsms_bottom_two_button, null);
		bottomLayout.addView(buttonsLayout);
		mOkButton = (Button) findViewById(R.id.BOTTOM_OK_BUTTON);
		mOkButton.setOnClickListener(this);
	}

	private void addBodyLayoutComponents() {
		final RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.BODY_LAYOUT);
		final LayoutInflater inflater = LayoutInflater.from(this);
		// The layout is inflated straight into the body layout, so the findViewById call below can
		// find the link.
		inflater.inflate(R.layout.fsms_licensing, bodyLayout);
		final TextView licensingURL = (TextView) findViewById(R.id.LICENSING_URL);
		licensingURL.setClickable(true);
		licensingURL.setTextColor(Color.BLUE);
		licensingURL.setOnClickListener(this);

	}

}
