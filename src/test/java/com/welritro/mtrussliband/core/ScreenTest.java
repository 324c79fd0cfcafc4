/*
 * Robolectric tests of the GameSMT activity. Each case sets what MTrussServer answers and static
 * flags such as disclaimerShown, sMessage or the Styles switches, then opens the screen with an
 * Intent. It then checks the option ListView at child 3 of views(), the dialogs shown, and whether
 * the screen finishes and starts an Intent with the exit extra.
 */
package com.welritro.mtrussliband.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.welritro.mtrussliband.wid.AlertPopup;
import com.welritro.mtrussliband.wid.Styles;

/** Launch, options, finish, leave. */
public class ScreenTest extends MTrussTest {

	@Test
	public void launchWithoutLicenceOpensPaymentScreenAndExitFinishes() {
		// The first launch must start MTrussSDKHandler with licid MTGAME-FULL, read from the
		// shadow's record of the next started activity.
		Intent in = shadowOf(Robolectric.setupActivity(GameSMT.class)).getNextStartedActivity();
		assertEquals(MTrussSDKHandler.class.getName(), in.getComponent().getClassName());
		assertEquals("MTGAME-FULL", in.getStringExtra("licid"));
		// A launch whose Intent has exit=true must already be finishing once setup returns.
		assertTrue(Robolectric.buildActivity(GameSMT.class, new Intent().putExtra("exit", true)).setup().get().isFinishing());
	}

	@Test
	public void optionsListedForTheirEventWithAlertAndDisclaimerOnce() throws Exception {
		MTrussServer.start(OPTIONS[0], OPTIONS[4], "ALERT|Sale");
		// The flag is static, so it is reset to let the disclaimer show in this test.
		MTrussSDKHandler.disclaimerShown = false;
		open(new Intent().putExtra("event", 7));
		ListView list = (ListView) views().getChildAt(3);
		assertEquals(2, list.getCount());
		assertEquals("Disclaimer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// Without the event extra only one of the two options is listed, and the latest alert is
		// the Sale message, not a second disclaimer.
		open(new Intent());
		assertEquals(1, ((ListView) views().getChildAt(3)).getCount());
		assertEquals("Sale", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void optionsOfVersionOneAndAnItemAlreadyPaidEndsLikeAPayment() throws Exception {
		// For version 1, MTrussServer encodes the option lines with StringCodec, and four rows are
		// listed while unpaid.
		MTrussSDK.GLO_IAP_VER = 1;
		open(new Intent());
		assertEquals(4, ((ListView) views().getChildAt(3)).getCount());
		// Once paid, a version 1 options request gets ALR, and the screen must finish with the
		// AppState flag at 0.
		MTrussServer.setPaid();
		open(new Intent().putExtra("iap", true).putExtra("licid", "ITEM"));
		await(this.screen::isFinishing);
		assertEquals(0, AppState.getFlag());
	}

	@Test
	public void emptyOrAccountOnlyAnswersLeaveAWorkingScreen() throws Exception {
		// With no lines the server sends an empty body, and the screen must stay open.
		MTrussServer.start();
		open(new Intent());
		assertFalse(this.screen.isFinishing());
		// With only an ACC line nothing is listed and no dialog appears, even with the disclaimer
		// flag reset.
		MTrussServer.start("ACC|2");
		MTrussSDKHandler.disclaimerShown = false;
		open(new Intent());
		assertEquals(0, ((ListView) views().getChildAt(3)).getCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void paidWithoutLicenceClosesTheAppUnlessTheGameControls() {
		for (boolean controlled : new boolean[] { false, true }) {
			Styles.IS_GAME_MTRUSS_CONTROLLED = controlled;
			open(new Intent().putExtra("gpstatus", "OK"));
			await(this.screen::isFinishing);
			// Runs main-looper tasks posted up to one second ahead, so any delayed start is
			// recorded before started() reads it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent exit = started();
			// An exit Intent is expected only when the game is not controlled.
			assertEquals(!controlled, exit != null && exit.getBooleanExtra("exit", false));
		}
	}

	@Test
	public void backExitsAtOnceWithoutMessage() {
		open(new Intent()).onBackPressed();
		await(this.screen::isFinishing);
		assertTrue(started().getBooleanExtra("exit", false));
	}

	@Test
	public void backAsksFirstInEitherDialog() {
		GameSMT.sMessage = "Quit?";
		open(new Intent()).onBackPressed();
		// Drains the main looper so the question dialog is up, and the screen must not finish
		// before a button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(this.screen.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(this.screen::isFinishing);
		Styles.STYLE_DIALOG_CUSTOM = true;
		GameSMT.sMessage = "Quit?";
		open(new Intent()).onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// With STYLE_DIALOG_CUSTOM the question comes as an AlertPopup, and clicking child 1 of
		// its content's first child must finish the screen.
		AlertPopup popup = (AlertPopup) ShadowDialog.getLatestDialog();
		assertFalse(this.screen.isFinishing());
		((ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		await(this.screen::isFinishing);
	}
}
