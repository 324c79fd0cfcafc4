/*
 * Click listener for an OK button that passes the click to MTrussMessageHandler.exitGame and
 * ignores the clicked view.
 */
package com.welritro.mtrussliband.core;

import android.view.View;

/** The Class OnClickListeneronOK: OK of the exit dialog exits the game. */
class OnClickListeneronOK implements View.OnClickListener {

	private final MTrussMessageHandler handler;

	OnClickListeneronOK(MTrussMessageHandler h) {
		this.handler = h;
	}

	public void onClick(View v) {
		this.handler.exitGame();
	}
}
