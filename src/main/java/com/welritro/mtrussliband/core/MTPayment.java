/*
 * Immutable record of one payment: the licence or item id, whether it is an in-app item, and the
 * chosen option, whose value becomes sLicOption.
 */
package com.welritro.mtrussliband.core;

import com.welritro.mtrussliband.lib.ProductOption;

/** The Class MTPayment: one payment, of a licence or an in-app item. */
class MTPayment {

	/** The licence option "name=value" sent with the payment. */
	final String sLicOption;

	/** The licence or item id. */
	final String sLicID;

	/** Whether it pays for an in-app item. */
	final boolean bIsIAP;

	/** The option paid with, null for none. */
	final ProductOption option;

	MTPayment(String licID, boolean iap, ProductOption o) {
		this.sLicID = licID;
		this.bIsIAP = iap;
		this.option = o;
		// Without an option, as in the payment the screen starts with, sLicOption is "" and the
		// payment cannot be passed to makePayment.
		this.sLicOption = o == null ? "" : o.value; //$NON-NLS-1$
	}
}
