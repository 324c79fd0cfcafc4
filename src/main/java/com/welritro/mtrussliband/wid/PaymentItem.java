/*
 * List row view that shows an option's title with 24 px padding; it keeps the option, so a tapped
 * row yields the option to pay with.
 */
package com.welritro.mtrussliband.wid;

import android.content.Context;
import android.widget.TextView;

import com.welritro.mtrussliband.lib.ProductOption;

/** The Class PaymentItem: the row of one payment option. */
public class PaymentItem extends TextView {

	public final ProductOption option;

	public PaymentItem(ProductOption o, Context ctx) {
		super(ctx);
		this.option = o;
		setText(o.title);
		setPadding(24, 24, 24, 24);
	}
}
