/*
 * Singleton that writes info and error lines to Android's log under the tag "MTruss"; the core
 * classes log through getInstance.
 */
package com.welritro.mtrussliband.core;

import android.util.Log;

/** The Class Logger: the library's log. */
final class Logger {

	private static final Logger INSTANCE = new Logger();

	static Logger getInstance() {
		return INSTANCE;
	}

	/** Logs an information. */
	void info(String s) {
		Log.i("MTruss", s); //$NON-NLS-1$
	}

	/** Logs an error. */
	void error(String s) {
		Log.e("MTruss", s); //$NON-NLS-1$
	}
}
