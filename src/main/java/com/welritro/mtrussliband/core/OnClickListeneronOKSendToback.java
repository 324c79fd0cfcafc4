/*
 * Click listener that passes an OK click to MTrussMessageHandler.sendToBack, ignoring the clicked
 * view; it keeps the handler it was built with.
 */
package com.welritro.mtrussliband.core;

import android.view.View;

/** The Class OnClickListeneronOKSendToback: OK of the dialog that asks to wait for the reply SMS sends the app to the back. */
class OnClickListeneronOKSendToback implements View.OnClickListener {

	private final MTrussMessageHandler handler;

	OnClickListeneronOKSendToback(MTrussMessageHandler h) {
		this.handler = h;
	}

	public void onClick(View v) {
		this.handler.sendToBack();
	}
}
