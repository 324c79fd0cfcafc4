/*
 * Entry activity: on each launch it re-reads the licence id from the settings and asks AppState
 * whether that licence is held. If it is, it starts the game activity named by the "game" setting
 * and finishes; otherwise it opens MTrussSDKHandler for that licence. An Intent with "exit" set
 * only finishes it, and vEnableExitTmr uses that to close the app after a delay.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** The Class GameSMT: the launcher. It starts the game (setting "game") when its licence is held, else the payment screen; with the extra "exit" it finishes. */
public class GameSMT extends Activity {

	/** The text asked before the game exits, "" to exit at once. */
	public static String sMessage = ""; //$NON-NLS-1$

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("exit", false)) { //$NON-NLS-1$
			finish();
			return;
		}
		AppState.init(this);
		// Overwrites any id that an earlier payment screen's Intent set, so the launcher always
		// checks the configured licence.
		AppState.sLicID = AppState.get("licid"); //$NON-NLS-1$
		if (AppState.getFlag() == 0) {
			notify(this, true, 0);
			finish();
		} else {
			startActivity(new Intent(this, MTrussSDKHandler.class).putExtra("licid", AppState.sLicID)); //$NON-NLS-1$
		}
	}

	/** Closes the app when the seconds run out. */
	static void vEnableExitTmr(int nSecs) {
		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, and CLEAR_TOP closes
		// the activities above an existing GameSMT, which then finishes itself on "exit". Example:
		// nSecs 5 posts for 5000 ms; the long factor keeps large counts from overflowing.
		// AppState.init must have run, because app is read when the timer fires.
		new Handler(Looper.getMainLooper()).postDelayed(() -> AppState.app.startActivity(new Intent(AppState.app, GameSMT.class)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("exit", true)), nSecs * 1000L); //$NON-NLS-1$
	}

	/** Tells the end of the licence check: the game starts when it may. */
	static void notify(Context ctx, boolean bStart, int nFlag) {
		Logger.getInstance().info("GameSMT-start "+bStart+" flag "+nFlag); //$NON-NLS-1$ //$NON-NLS-2$
		if (bStart) {
			// nFlag is only logged; setClassName looks up the "game" class in the caller's own
			// package.
			ctx.startActivity(new Intent().setClassName(ctx, AppState.get("game"))); //$NON-NLS-1$
		}
	}
}
