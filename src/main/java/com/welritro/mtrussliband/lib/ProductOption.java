/*
 * Immutable payment option built from one split OPT answer line; MTConfig creates it, and
 * PaymentItem and MTrussSDK read its fields.
 */
package com.welritro.mtrussliband.lib;

/** The Class ProductOption: one payment option, read from the answer line OPT|type|event|title|value|target|text. */
public class ProductOption {

	/** The type: 0 operator, 1 SMS, 2 e-PIN, 3 web page, 4 market. */
	public final int type;

	/** The event it is offered for, 0 for all. */
	public final int event;

	/** The title shown. */
	public final String title;

	/** The licence option "name=value" sent with the payment. */
	public final String value;

	/** The SMS number, page URL or market page. */
	public final String target;

	/** The SMS text. */
	public final String text;

	/**
	 * f must hold at least 7 fields, with f[0] being the tag. Example:
	 * "OPT|1|0|SMS|lic=full|5555|BUY" gives type 1, event 0, title SMS, target 5555 and text BUY.
	 * A non-numeric type or event becomes 0.
	 */
	public ProductOption(String[] f) {
		this.type = HttpUtil.toInt(f[1]);
		this.event = HttpUtil.toInt(f[2]);
		this.title = f[3];
		this.value = f[4];
		this.target = f[5];
		this.text = f[6];
	}
}
