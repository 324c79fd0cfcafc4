/*
 * Payment screen activity: onCreate reads the licence, the in-app flag and the event from its
 * Intent, builds a vertical layout of title, message, status and option list, and starts a worker
 * thread. With "gpstatus", it passes a Google Play purchase to GplayStatusUpdateThread; otherwise
 * IapOptionsThread loads the options while loading is true. Tapping a row starts a payment through
 * MTrussSDK, and MTrussMessageHandler carries results from the worker threads back to the views.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritro.mtrussliband.wid.PaymentItem;
import com.welritro.mtrussliband.wid.Styles;

/** The Class MTrussSDKHandler: the payment screen. Its Intent names the licence or item ("licid", "iap", "event"), or hands on a Google Play purchase ("gpstatus" and the other params of GplayStatusUpdateThread). */
public class MTrussSDKHandler extends Activity {

	/** Whether the options are loading. */
	static boolean loading;

	/** Whether the disclaimer was shown. */
	static boolean disclaimerShown;

	/**
	 * Created together with the activity, before onCreate, so messages can be queued as soon as
	 * the screen exists.
	 */
	final MTrussMessageHandler handler = new MTrussMessageHandler(this);

	MTrussSDK sdk;

	/** The message and the status. */
	private TextView message, status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because the worker threads and AppState's licence check use the
		// preferences it opens.
		AppState.init(this);
		Intent in = getIntent();
		boolean iap = in.getBooleanExtra("iap", false); //$NON-NLS-1$
		if (in.hasExtra("licid")) { //$NON-NLS-1$
			// Writes the process-wide id, so later screens see this value until GameSMT resets it.
			AppState.sLicID = in.getStringExtra("licid"); //$NON-NLS-1$
		}
		// This payment has no option; it only carries the licence id and IAP flag, which
		// createPayment copies into each tapped payment.
		this.sdk = new MTrussSDK(this, new MTPayment(AppState.sLicID, iap, null));
		this.sdk.eventID = in.getIntExtra("event", 0); //$NON-NLS-1$
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(MTrussSDK.GLO_APP_NAME);
		this.message = new TextView(this);
		this.status = new TextView(this);
		ListView list = new ListView(this);
		list.setAdapter(this.sdk.mtConfig.adapter);
		// The row view is cast to PaymentItem, which holds because the adapter returns the rows
		// themselves as views.
		list.setOnItemClickListener((p, v, i, id) -> this.sdk.makePayment(MTrussSDK.createPayment(this.sdk, (PaymentItem) v, iap)));
		layout.addView(title);
		layout.addView(this.message);
		layout.addView(this.status);
		// The tests find these views by index (0 title, 1 message, 2 status, 3 list), so this
		// order must stay.
		layout.addView(list);
		setContentView(layout);
		if (in.hasExtra("gpstatus")) { //$NON-NLS-1$
			String[] gp = { "mtprovider", "gpstatus", "gporderId", "gppackageName", "gpproductId", "gppurchaseTime", "gppurchaseState", "gppurchaseToken" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			for (int i = 0; i < gp.length; i++) {
				// The names array is reused in place for the values. A missing extra becomes "",
				// and the order matches the thread's parameters.
				gp[i] = in.getExtras().getString(gp[i], ""); //$NON-NLS-1$
			}
			new GplayStatusUpdateThread(this.sdk, gp[0], gp[1], gp[2], gp[3], gp[4], gp[5], gp[6], gp[7]).start();
		} else {
			// Set before the thread starts, so a waiter never sees the load as done before it has
			// begun.
			loading = true;
			new IapOptionsThread(this.sdk).start();
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back action with message 3 and the exit question, where "" means
		// exit at once.
		this.handler.obtainMessage(3, GameSMT.sMessage).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		// The flag stays true until the next makePayment clears it.
		MTrussSDK.paymentCancelled = true;
		super.onDestroy();
	}

	/** Shows an alert. */
	static void showAlert(Context ctx, String title, String text) {
		// The OK button only closes the dialog.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(text).setPositiveButton(Styles.getText("TXT_OK"), null).show(); //$NON-NLS-1$
	}

	/** Shows a message. */
	void showMessage(String s) {
		this.message.setText(s);
	}

	/** Shows the status. */
	void showStatus(String s) {
		this.status.setText(s);
	}
}
