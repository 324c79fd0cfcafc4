/*
 * Holds the library's display flags and its fixed user texts. getText looks a key up in TEXTS, and
 * other classes build keys such as "TXT_"+code for result messages.
 */
package com.welritro.mtrussliband.wid;

/** The Class Styles: the texts and the look of the library. */
public final class Styles {

	/** Custom dialogs (AlertPopup) instead of Android's. */
	public static boolean STYLE_DIALOG_CUSTOM = false;

	/** The game itself closes when no licence is held. */
	public static boolean IS_GAME_MTRUSS_CONTROLLED = false;

	/** The texts, key then text. */
	private static final String[] TEXTS = {
		"TXT_OK", "OK", //$NON-NLS-1$ //$NON-NLS-2$
		"TXT_CANCEL", "Cancel", //$NON-NLS-1$ //$NON-NLS-2$
		"TXT_EPIN", "Enter your e-PIN", //$NON-NLS-1$ //$NON-NLS-2$
		"TXT_WAIT", "Processing your payment...", //$NON-NLS-1$ //$NON-NLS-2$
		"TXT_WAIT_MT", "No network: your licence will arrive by SMS.", //$NON-NLS-1$ //$NON-NLS-2$
		"TXT_102", "The payment was refused.", //$NON-NLS-1$ //$NON-NLS-2$
		"TXT_103", "The server could not be reached.", //$NON-NLS-1$ //$NON-NLS-2$
		"TXT_106", "The payment timed out.", //$NON-NLS-1$ //$NON-NLS-2$
		"TXT_DISCLAIMER", "Disclaimer\nCharges apply as shown with each option.", //$NON-NLS-1$ //$NON-NLS-2$
	};

	/** Gets a text. */
	public static String getText(String key) {
		// Keys sit at even indices with their texts right after, so the entries must stay in
		// pairs.
		for (int i = 0; i < TEXTS.length; i += 2) {
			if (TEXTS[i].equals(key)) {
				return TEXTS[i + 1];
			}
		}
		// An unknown key comes back unchanged; for example, "TXT_105" shows as itself.
		return key;
	}
}
