/*
 * Getting a subscription: the Buy screen's credit-card page, new code and quick tips, and the SMS
 * purchase screen's start and stop messages to the stored purchase number.
 */
package com.telteno.fsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.testing.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Exercises BuyActivity's list rows and SmsPurchaseActivity's OK button, checking the intents they
 * start and the SMS texts sent through the SmsManager shadow. The purchase case depends on the
 * service state. With Valid, OK sends a START message at once. With Subscribed, it first asks for
 * confirmation and sends STOP only after the positive button.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    @Test
    public void buyRowsOpenTheirScreens() {
        // Contains a space and a slash, so the purchase page check below covers form encoding of
        // the code.
        RuntimeEngine.getApplicationSettings().setSubscriptionNumber("ABCD 12/EFGH");
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        ViewGroup base = (ViewGroup) buy.findViewById(R.id.BASE_LAYOUT);
        // The row list is taken to be the last child of the base layout.
        ListView rows = (ListView) base.getChildAt(base.getChildCount() - 1);

        rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
        String page = shadowOf(buy).getNextStartedActivity().getStringExtra("QueryUrl");
        // In SUBSCODE the space becomes + and the slash %2F; only the start and the end of the URL
        // are checked.
        assertTrue(page, page.startsWith("https://estore.example/cgi-bin/addcart?SUBSCODE=ABCD+12%2FEFGH&MCC=310&MNC=260&"));
        assertTrue(page, page.endsWith("&TYPE=PURC&ARTICLE_ID=FSBP"));

        rows.performItemClick(null, 1, rows.getAdapter().getItemId(1));
        // The new-code row starts the activation screen for a result rather than with a plain
        // start.
        ShadowActivity.IntentForResult newCode = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(ProductActivationActivity.class.getName(), newCode.intent.getComponent().getClassName());

        rows.performItemClick(null, 2, rows.getAdapter().getItemId(2));
        assertEquals(SubscriptionQuickTipsActivity.class.getName(),
                shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsPurchaseStartsAndStops() {
        ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
        settings.setPurchaseSmsNumber("16400");
        settings.setSubscriptionNumber("ABCD1234EFGH");
        settings.setServiceState(ServiceState.Valid);
        settings.setExpiryDate(new java.util.Date(System.currentTimeMillis() + 30 * 86400000L));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        SmsPurchaseActivity purchase = Robolectric.buildActivity(SmsPurchaseActivity.class).setup().get();
        purchase.findViewById(R.id.BOTTOM_OK_BUTTON).performClick();
        // The message goes to the stored purchase number, and its text is START, a semicolon and
        // the subscription number.
        assertEquals("16400", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("START;ABCD1234EFGH", sms.getLastSentTextMessageParams().getText());

        settings.setServiceState(ServiceState.Subscribed);
        purchase = Robolectric.buildActivity(SmsPurchaseActivity.class).setup().get();
        purchase.findViewById(R.id.BOTTOM_OK_BUTTON).performClick();
        assertEquals(purchase.getString(R.string.CANCEL_CONFIRMATION), Phone.dialogMessage());
        // The STOP message is sent and checked only after the dialog is confirmed.
        Phone.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("STOP;ABCD1234EFGH", sms.getLastSentTextMessageParams().getText());
    }
}
