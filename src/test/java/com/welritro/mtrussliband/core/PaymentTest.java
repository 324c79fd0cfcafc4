/*
 * Robolectric tests of each payment method end to end. They open the screen, tap option rows by
 * index in OPTIONS order, switch MTrussServer between unpaid, paid and stopped, and check the
 * alert text, the screen finishing, the started activities and the params the server last
 * received. The last test calls MTConfig directly to pin down which answer lines grant a licence.
 */
package com.welritro.mtrussliband.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.ArrayList;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import com.welritro.mtrussliband.lib.StringCodec;
import com.welritro.mtrussliband.wid.Styles;

/** The payments, from a tap on an option or the screen's Intent, and the answers they rest on. */
public class PaymentTest extends MTrussTest {

	@Test
	public void operatorUnpaidIsRefusedWithTheOptionSent() {
		open(new Intent());
		tap(0);
		assertEquals(Styles.getText("TXT_102"), alert());
		// The status view, child 2, still holds the wait text that makePayment sent before the
		// refusal.
		assertEquals(Styles.getText("TXT_WAIT"), ((TextView) views().getChildAt(2)).getText().toString());
		// The option value "lic=full" reaches the server as the param lic.
		assertEquals("full", MTrussServer.last.get("lic"));
	}

	@Test
	public void operatorPaidHoldsTheLicenceAndStartsTheGameNowAndAtNextLaunch() {
		open(new Intent());
		MTrussServer.setPaid();
		tap(0);
		await(this.screen::isFinishing);
		assertEquals(AppState.get("game"), started().getComponent().getClassName());
		// The licence stays in the preferences, so a fresh GameSMT launch goes straight to the
		// game instead of the payment screen.
		Robolectric.setupActivity(GameSMT.class);
		assertEquals(AppState.get("game"), started().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkPaymentsGive103OrWaitForTheReplySms() {
		open(new Intent());
		offline();
		tap(0);
		assertEquals(Styles.getText("TXT_103"), alert());
		// A failed request leaves the MSISDN unset.
		assertEquals("", MTrussSDK.GLO_MSISDN);
		tap(1);
		// With no network, the SMS option asks the user to wait for a reply SMS, and OK on that
		// dialog moves the task to the back.
		assertEquals(Styles.getText("TXT_WAIT_MT"), alert());
		this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(shadowOf(this.screen)::isTaskMovedToBack);
	}

	@Test
	public void smsGoesOutAndThePollEndsTimedOutCancelledOrPaid() throws Exception {
		open(new Intent());
		tap(1);
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// Row 1 sends BUY to 5555, as its option line names.
		assertEquals("5555 BUY", sms.getDestinationAddress() + " " + sms.getText());
		// With the server unpaid, the poll runs out after pollCount and reports 106.
		assertEquals(Styles.getText("TXT_106"), alert());
		assertEquals("MTrussPin", MTrussServer.last.get("mtpg"));
		tap(1);
		// Destroying the screen mid-poll sets paymentCancelled; waiting 300 ms, past the 200 ms
		// poll time, checks that no alert follows.
		this.controller.pause().stop().destroy();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		open(new Intent());
		tap(1);
		// Setting the server to paid during the poll of a new screen lets the poll end with the
		// screen finishing.
		MTrussServer.setPaid();
		await(this.screen::isFinishing);
	}

	@Test
	public void epinIsSentAndSysAlrOrRefusalGive101Or102() {
		open(new Intent());
		pin();
		// The first e-PIN, sent while the server is unpaid, is refused with 102.
		assertEquals(Styles.getText("TXT_102"), alert());
		assertEquals("1234", MTrussServer.last.get("epin"));
		MTrussServer.setPaid();
		pin();
		await(this.screen::isFinishing);
		// Opened directly, because the licence is now held and GameSMT would start the game
		// instead.
		open(new Intent(RuntimeEnvironment.getApplication(), MTrussSDKHandler.class));
		pin();
		assertEquals(Styles.getText("TXT_102"), alert());
	}

	/** Pays with the e-PIN 1234. */
	private void pin() {
		tap(2);
		alert();
		((EditText) ((ViewGroup) this.dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("1234");
		this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void webAndMarketPagesOpenWithTheirValues() {
		// Event 7 lists the market option as row 4, after the four event-0 rows.
		open(new Intent().putExtra("event", 7));
		tap(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://pay.test/b?m=" + URLEncoder.encode(StringCodec.encode("+1 2")) + "&a=MTGAME&c=1", started().getDataString());
		tap(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=g", started().getDataString());
	}

	@Test
	public void gplayPurchaseReachesTheServerAndFailsOrGoesUnanswered() {
		// Extras left out, such as the product and purchase time, reach GplayStatusUpdateThread as
		// "".
		Intent in = new Intent().putExtra("gpstatus", "CANCELED").putExtra("gporderId", "O1").putExtra("gppurchaseToken", "T1");
		open(in);
		// A CANCELED purchase status is reported as refusal 102, and the order id, token and
		// licence id reach the server.
		assertEquals(Styles.getText("TXT_102"), alert());
		assertEquals("O1 T1 MTGAME-FULL", MTrussServer.last.get("gporderId") + " " + MTrussServer.last.get("gppurchaseToken") + " " + MTrussServer.last.get("licid"));
		// With the server stopped, sendRequest gives "" and the same purchase ends in 103.
		MTrussServer.stop();
		open(in);
		assertEquals(Styles.getText("TXT_103"), alert());
	}

	@Test
	public void answersAreReadLineByLineAndOnlySysOrAlrGrant() {
		MTConfig config = open(new Intent()).sdk.mtConfig;
		MTPayment p = new MTPayment("L", false, null);
		AppState.sLicID = "L";
		// "NO" is neither SYS nor ALR, so nothing is granted, while the ACC and MSISDN lines still
		// set the account and the number. The five options from open stay, since no OPT line came.
		assertFalse(config.parseResponse("NO\nACC|1\nMSISDN|9", new ArrayList<>(), "", "", p));
		assertEquals("1 9 5", AppState.getAccountInfo().getStatus() + " " + MTrussSDK.GLO_MSISDN + " " + config.options.size());
		assertNotEquals(0, AppState.getFlag());
		// An ALR line with an empty sLicID grants the payment's id "L", which getFlag then reports
		// as held with 0.
		assertTrue(config.parseResponse("ALR", new ArrayList<>(), "", "", p));
		assertEquals(0, AppState.getFlag());
		// Four fields are neither a 7-field OPT nor a 2-field record, so the answer is rejected
		// and the options stay at five.
		assertFalse(config.parseOptions("OPT|0|0|short", false));
		assertEquals(5, config.options.size());
	}
}
