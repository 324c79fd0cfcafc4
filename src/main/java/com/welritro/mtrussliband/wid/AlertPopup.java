/*
 * Dialog with a text and up to three buttons in label order OK, cancel, other, each shown only
 * when its label is non-empty. Every button closes the dialog, and only the OK button also runs
 * the listener set with setOkListener.
 */
package com.welritro.mtrussliband.wid;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The Class AlertPopup: the custom dialog with up to three buttons; an empty label shows none. */
public class AlertPopup extends Dialog {

	private View.OnClickListener okListener;

	public AlertPopup(Context ctx, String title, String text, String ok, String cancel, String other) {
		super(ctx);
		setTitle(title);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView msg = new TextView(ctx);
		msg.setText(text);
		layout.addView(msg);
		String[] labels = { ok, cancel, other };
		for (int i = 0; i < labels.length; i++) {
			boolean isOk = i == 0;
			// Labels must not be null, because length is called on each; "" skips the button.
			if (labels[i].length() > 0) {
				Button b = new Button(ctx);
				b.setText(labels[i]);
				b.setOnClickListener(v -> {
					dismiss();
					// The listener is read at click time, so setOkListener may be called after
					// construction.
					if (isOk && this.okListener != null) {
						this.okListener.onClick(v);
					}
				});
				layout.addView(b);
			}
		}
		setContentView(layout);
	}

	public void setOkListener(View.OnClickListener l) {
		this.okListener = l;
	}
}
