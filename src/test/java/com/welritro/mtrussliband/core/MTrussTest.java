/*
 * Base of the Robolectric tests: before each test it starts MTrussServer with fixed answer lines
 * and resets the process-wide statics that earlier tests changed. Helpers open the payment screen,
 * run the main looper until a condition holds, and reach into the screen's views, list rows,
 * alerts and started activities.
 */
package com.welritro.mtrussliband.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.welritro.mtrussliband.wid.Styles;

/** The screen as GameSMT opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class MTrussTest {

	/**
	 * Five OPT lines, one per payment type, and an MSISDN line. Only the market option is tied to
	 * event 7, so at event 0 the list has four rows.
	 */
	static final String[] OPTIONS = { "OPT|0|0|Bill|lic=full||", "OPT|1|0|SMS|lic=full|5555|BUY", "OPT|2|0|PIN|lic=full||",
		"OPT|3|0|Web|lic=full|pay.test/b?m=GLOMTMSISDN&a=GLOMTAPPID&c=GLOMTCHANID|", "OPT|4|7|Market|lic=full|details?id=g|", "MSISDN|+1 2" };

	ActivityController<MTrussSDKHandler> controller;

	MTrussSDKHandler screen;

	AlertDialog dialog;

	@Before
	public void reset() throws Exception {
		MTrussServer.start(OPTIONS);
		// Statics live for the whole test process, so each test must start from the same values.
		MTrussSDK.GLO_IAP_VER = 2;
		MTrussSDK.GLO_SERVER_ALERT = MTrussSDK.GLO_MSISDN = GameSMT.sMessage = "";
		AppState.account = null;
		// A 20 ms interval over 200 ms keeps SMS polls short enough to time out within a test.
		AppState.pollInterval = 20;
		AppState.pollCount = 200;
		MTrussSDKHandler.disclaimerShown = true;
		MTrussSDKHandler.loading = Styles.STYLE_DIALOG_CUSTOM = Styles.IS_GAME_MTRUSS_CONTROLLED = false;
	}

	/** Opens the payment screen as GameSMT asks for it, or as the Intent names it, and waits for its first result. */
	MTrussSDKHandler open(Intent in) {
		// Without a component, the test launches GameSMT and uses its next started Intent, the
		// payment screen, with the test's extras. This only works while no licence is held,
		// because otherwise GameSMT starts the game.
		if (in.getComponent() == null) {
			in = shadowOf(Robolectric.setupActivity(GameSMT.class)).getNextStartedActivity().putExtras(in);
		}
		this.controller = Robolectric.buildActivity(MTrussSDKHandler.class, in).setup();
		this.screen = this.controller.get();
		// Waits until the option load ends, or until the screen is finishing.
		await(() -> !MTrussSDKHandler.loading || this.screen.isFinishing());
		return this.screen;
	}

	/** Runs the main looper until done. */
	static void await(BooleanSupplier done) {
		// At most 400 rounds of idling the main looper and sleeping 10 ms, which lets handler
		// messages from worker threads run; the assert fails when the condition still does not
		// hold.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** Gives the screen's row of views: title, message, status, list. */
	ViewGroup views() {
		// The content view's first child is the LinearLayout built in onCreate.
		return (ViewGroup) ((ViewGroup) this.screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps an option of the list. */
	void tap(int row) {
		ListView list = (ListView) views().getChildAt(3);
		// The row is built through the adapter and passed as the clicked view, because the
		// screen's listener casts that view to PaymentItem.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Waits for a new alert and gives its text. */
	String alert() {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		this.dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset so the next call waits for a new dialog rather than finding this one.
		ShadowAlertDialog.reset();
		return String.valueOf(shadowOf(this.dialog).getMessage());
	}

	/** Gives the next started activity. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Turns the network off. */
	static void offline() {
		// A null active network makes HttpUtil.isConnected return false.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}
}
