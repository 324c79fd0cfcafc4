/*
 * Drives a payment from the payment screen: makePayment picks the method by the option's type and
 * hands the work to a background thread or to the screen's handler. Results come back through
 * notifyResult, which turns result codes into handler messages, so worker threads reach views only
 * through the handler. The GLO_ statics are process-wide; they are read from the settings at class
 * load, MTConfig updates them from server answers, and getParams sends them with every request.
 */
package com.welritro.mtrussliband.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.welritro.mtrussliband.lib.HttpUtil;
import com.welritro.mtrussliband.lib.ProductOption;
import com.welritro.mtrussliband.wid.PaymentItem;
import com.welritro.mtrussliband.wid.Styles;

/** The Class MTrussSDK: the payments of the payment screen. */
class MTrussSDK {

	/** The transport of the server's URL. */
	static String HTTP_TRANSPORT = AppState.get("transport"); //$NON-NLS-1$

	/** The IAP protocol version. */
	static int GLO_IAP_VER = HttpUtil.toInt(AppState.get("iapver")); //$NON-NLS-1$

	/** The alert the server sent, "" for none. */
	static String GLO_SERVER_ALERT = ""; //$NON-NLS-1$

	/**
	 * Shown as the payment screen's title.
	 */
	static String GLO_APP_NAME = AppState.get("appname"); //$NON-NLS-1$

	/** The user's number, as the server tells it. */
	static String GLO_MSISDN = ""; //$NON-NLS-1$

	static String GLO_APP_ID = AppState.get("appid"); //$NON-NLS-1$

	static String GLO_APP_CHAN_ID = AppState.get("chanid"); //$NON-NLS-1$

	/** Set when the user leaves the payment screen. */
	static boolean paymentCancelled;

	/** The payment screen. */
	final MTrussSDKHandler msactivity;

	/** The current payment. */
	MTPayment paramPayment;

	/** The server's URL, without transport. */
	String sURL = AppState.get("url"); //$NON-NLS-1$

	final Logger logger = Logger.getInstance();

	final MTConfig mtConfig;

	/** Whether the SMS poll runs without time-out. */
	boolean noPollTimeout;

	/** The event the options are shown for. */
	int eventID;

	MTrussSDK(MTrussSDKHandler activity, MTPayment payment) {
		this.msactivity = activity;
		this.paramPayment = payment;
		this.mtConfig = new MTConfig(activity);
	}

	/** Gets the params every request carries. */
	List<NameValuePair> getParams() {
		// The MSISDN is "" until a server answer supplies one, and the version goes as a decimal
		// string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", GLO_APP_ID)); //$NON-NLS-1$
		params.add(new BasicNameValuePair("chanid", GLO_APP_CHAN_ID)); //$NON-NLS-1$
		params.add(new BasicNameValuePair("msisdn", GLO_MSISDN)); //$NON-NLS-1$
		params.add(new BasicNameValuePair("ver", String.valueOf(GLO_IAP_VER))); //$NON-NLS-1$
		return params;
	}

	/** Shows a message on the payment screen. */
	void setMessage(String s) {
		// Message 0 carries the text; going through the handler lets worker threads call this.
		this.msactivity.handler.obtainMessage(0, s).sendToTarget();
	}

	/** Starts the payment by the method of its option's type. */
	void makePayment(MTPayment p) {
		this.paramPayment = p;
		// Cleared for each payment and set again by the screen's onDestroy, so a payment started
		// after a cancelled one does not count as cancelled.
		paymentCancelled = false;
		// p must carry an option: the payment the screen is created with has none and would fail
		// at o.type.
		ProductOption o = p.option;
		// The wait text is sent before any method starts, so it shows even when the method fails
		// at once.
		this.msactivity.handler.obtainMessage(1, Styles.getText("TXT_WAIT")).sendToTarget(); //$NON-NLS-1$
		// Types outside 0 to 4 match no case and leave only the wait text shown.
		switch (o.type) {
		case 0:
			new OperatorPaymentThread(this).start();
			break;
		case 1:
			// No sent or delivery intents are passed, so nothing here learns whether the SMS went
			// out; the poll thread starts right after.
			SmsManager.getDefault().sendTextMessage(o.target, null, o.text, null, null);
			new SmsPaymentPollThread(this).start();
			break;
		case 2:
			// Posted rather than called, so the dialog is built on the handler's thread after
			// makePayment returns.
			this.msactivity.handler.post(this::askEpin);
			break;
		case 3:
			this.msactivity.handler.obtainMessage(5, o.target).sendToTarget();
			break;
		case 4:
			this.msactivity.handler.obtainMessage(7, o.target).sendToTarget();
			break;
		}
	}

	/** Asks for the e-PIN in a dialog and pays with it. */
	private void askEpin() {
		EditText pin = new EditText(this.msactivity);
		// Only OK starts the e-PIN thread, with the entered text as it stands, even when it is
		// empty; Cancel just closes the dialog.
		new AlertDialog.Builder(this.msactivity).setTitle(Styles.getText("TXT_EPIN")).setView(pin) //$NON-NLS-1$
			.setPositiveButton(Styles.getText("TXT_OK"), (d, w) -> new EpinPaymentThread(this, pin.getText().toString()).start()) //$NON-NLS-1$
			.setNegativeButton(Styles.getText("TXT_CANCEL"), null).show(); //$NON-NLS-1$
	}

	/** Tells the user to wait for the reply SMS and sends the app to the back. */
	void vWaitforMT() {
		// Message 9 carries the text asking the user to wait for the reply SMS.
		this.msactivity.handler.obtainMessage(9, Styles.getText("TXT_WAIT_MT")).sendToTarget(); //$NON-NLS-1$
	}

	/** Hands a result to the payment screen: 101 and 203 finish, 204 lists the options, others alert. */
	static void notifyResult(MTrussSDK sdk, int code, MTPayment p) {
		sdk.logger.info("notifyResult-"+code+" "+p.sLicID); //$NON-NLS-1$ //$NON-NLS-2$
		// Example: 102 gives message 6 with "The payment was refused.". A code that has no text,
		// such as 105, shows the key "TXT_105" itself, because getText returns unknown keys
		// unchanged.
		if (code == 101 || code == 203) {
			sdk.msactivity.handler.obtainMessage(4).sendToTarget();
		} else if (code == 204) {
			// Carries the screen's event id as text.
			sdk.msactivity.handler.obtainMessage(2, String.valueOf(sdk.eventID)).sendToTarget();
		} else {
			sdk.msactivity.handler.obtainMessage(6, Styles.getText("TXT_"+code)).sendToTarget(); //$NON-NLS-1$
		}
	}

	/** Creates the payment of an option. */
	static MTPayment createPayment(MTrussSDK sdk, PaymentItem item, boolean bIsIAP) {
		// Keeps the licence id of the screen's current payment and takes only the option from the
		// tapped row.
		return new MTPayment(sdk.paramPayment.sLicID, bIsIAP, item.option);
	}
}
