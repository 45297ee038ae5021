/*
 * Marks the SIM currently in the device as authorized. When an alert number is set, it also
 * records the SIM change date and IMSI, and texts the alert number once for each newly authorized
 * SIM. The receivers call the single static method after the SIM reports loaded and the keyguard
 * is gone.
 */
package com.telteno.antitheft;

import android.content.Context;

import com.telteno.browser.R;
import com.telteno.common.SmsSender;
import com.telteno.core.RuntimeEngine;

import java.util.Date;

public class SimHandler {

	/**
	 * Adds the IMSI of the current SIM to the authorized list. If
	 * SMS_ALERT_NUMBER is set, the SIM change date and previous IMSI are
	 * updated and an alert SMS is sent when a new SIM was added.
	 */
	public static void handleAddSimToAuthorizedList(Context context) {
		String IMSI = RuntimeEngine.getDeviceInformation().getIMSI();

		// Nothing happens unless anti-theft can run and the lock_pattern_autolock system setting
		// reads true.
		if (AntiTheft.canRun()
				&& AntiTheft.getSystemSettingsBoolean("lock_pattern_autolock")) {
			AntiTheftSettings antiTheftSettings = AntiTheft
					.getAntiTheftSettings();
			boolean sendSmsWithItsNewImsi = false;

			// The SIM is authorized even when no alert number is set, so a SIM first seen while
			// the number is unset never causes an SMS later.
			if (!AntiTheft.isImsiAuthorized(IMSI)) {
				// Add the IMSI of new SIM to the authorized list
				antiTheftSettings.addAuthorizedImsiValue(IMSI);
				sendSmsWithItsNewImsi = true;
			}

			// Add current date and previous SIM IMSI only if
			// SMS_ALERT_NUMBER is set
			if (AntiTheft.isSmsAlertNumberSet()) {
				// Comparing with the stored previous IMSI keeps the change date from being reset
				// when the same SIM is handled again, for example on every unlock.
				if (!IMSI.equals(antiTheftSettings.getPreviousImsi())) {
					// SIM is changed so set SIM changed date to current date
					// and store new SIM IMSI to previous IMSI
					antiTheftSettings.setSimChangedDate(new Date());
					antiTheftSettings.setPreviousImsi(IMSI);
				}

				if (sendSmsWithItsNewImsi) {
					// send SMS to SMS_ALERT_NUMBER only once when a new SIM
					// is added to the authorized list
					SmsSender
							.sendMessage(
									antiTheftSettings.getSmsAlertNumber(),
									context
											.getString(R.string.ANTI_THEFT_SIM_CHANGED_SMS_MESSAGE));
				}
			}
		}
	}
}
