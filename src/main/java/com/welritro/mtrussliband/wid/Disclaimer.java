/*
 * Splits a text at its first line break into a title and a message.
 */
package com.welritro.mtrussliband.wid;

/** The Class Disclaimer: a text's first line is the title, the rest the message. */
public class Disclaimer {

	public final String title;

	public final String message;

	public Disclaimer(String text) {
		int nl = text.indexOf('\n');
		this.title = nl < 0 ? "" : text.substring(0, nl); //$NON-NLS-1$
		// Without a line break nl is -1, so the title is "" and the message is the whole text.
		// "Disclaimer\nCharges..." gives the title "Disclaimer".
		this.message = text.substring(nl + 1);
	}
}
