/*
 * Loads the settings resource once, when the class is first used, and keeps granted licences in
 * private shared preferences under "lic." plus the licence id. init must run before grant or
 * getFlag, because both use the preferences it opens. sLicID, account and the poll values are
 * plain statics that every screen and thread of the process shares.
 */
package com.welritro.mtrussliband.core;

import java.util.Properties;

import android.content.Context;
import android.content.SharedPreferences;

import com.welritro.mtrussliband.lib.AccountInfo;
import com.welritro.mtrussliband.lib.HttpUtil;

/** The Class AppState: the settings (mtruss.properties) and the licences held across restarts. */
final class AppState {

	private static final Properties SETTINGS = new Properties();

	static {
		// The static fields below call get, so this block must stay above them. If the resource is
		// missing or unreadable, the error is only logged; every setting then reads as "" and the
		// numeric ones as 0.
		try {
			SETTINGS.load(AppState.class.getResourceAsStream("/mtruss.properties")); //$NON-NLS-1$
		} catch (Exception e) {
			Logger.getInstance().error("AppState-settings not read "+e); //$NON-NLS-1$
		}
	}

	/** The poll interval in ms. */
	static int pollInterval = HttpUtil.toInt(get("pollinterval")); //$NON-NLS-1$

	/** The time the poll runs in ms. */
	static int pollCount = HttpUtil.toInt(get("pollcount")); //$NON-NLS-1$

	/** The licence or item id the check is for. */
	static String sLicID = get("licid"); //$NON-NLS-1$

	/** The account the server told, null for none. */
	static AccountInfo account;

	/** The seconds the app stays open without a licence. */
	private static int exitSecs = 1;

	static Context app;

	/** The licences held. */
	private static SharedPreferences prefs;

	/** Gets a setting. */
	static String get(String key) {
		// A missing key gives "" rather than null, so callers can call length or trim on the
		// result.
		return SETTINGS.getProperty(key, ""); //$NON-NLS-1$
	}

	/** Opens the store of licences. */
	static void init(Context ctx) {
		app = ctx.getApplicationContext();
		prefs = app.getSharedPreferences("mtruss", Context.MODE_PRIVATE); //$NON-NLS-1$
	}

	/** Replaces each occurrence of a text. */
	static String replace(String s, String from, String to) {
		return s.replace(from, to);
	}

	static AccountInfo getAccountInfo() {
		return account;
	}

	/** Holds a licence that a server answer granted. */
	static void grant(String licID) {
		// commit writes at once, so a GameSMT launched right after this already sees the licence.
		prefs.edit().putBoolean("lic."+licID, true).commit(); //$NON-NLS-1$
	}

	/** Sets the seconds the app stays open without a licence. */
	static void setFlag(boolean on, int secs) {
		if (on) {
			// Values below 1 are raised to 1, so a nonzero getFlag result always means no licence
			// is held. When on is false, the value is left unchanged.
			exitSecs = Math.max(1, secs);
		}
	}

	/** The licence check. */
	static int getFlag() {
		// Gives 0 when the licence of sLicID is held, else exitSecs, which starts at 1.
		return prefs.getBoolean("lic."+sLicID, false) ? 0 : exitSecs; //$NON-NLS-1$
	}
}
