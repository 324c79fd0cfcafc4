/*
 * Parses the server's line-based answers into payment options and side values. Options go into the
 * options list, while ALERT, MSISDN and ACC lines are written straight into MTrussSDK's and
 * AppState's shared statics. parseResponse also grants the licence when a line starts with SYS or
 * ALR. getItems turns the options for one event into list rows, and ItemAdapter shows whatever
 * rows setItems is given.
 */
package com.welritro.mtrussliband.core;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritro.mtrussliband.lib.AccountInfo;
import com.welritro.mtrussliband.lib.HttpUtil;
import com.welritro.mtrussliband.lib.ProductOption;
import com.welritro.mtrussliband.lib.StringCodec;
import com.welritro.mtrussliband.wid.PaymentItem;

/** The Class MTConfig: reads the server's answers and holds the payment options. */
class MTConfig {

	/** The options. */
	List<ProductOption> options = new ArrayList<ProductOption>();

	/** The adapter of the list of options. */
	final ItemAdapter adapter = new ItemAdapter();

	private final Context ctx;

	MTConfig(Context c) {
		this.ctx = c;
	}

	/** Reads an answer: options, alert, MSISDN, account and a licence granted (SYS, ALR), which is held. */
	boolean parseResponse(String response, ArrayList<ProductOption> opts, String sLicID, String sMsisdn, MTPayment payment) {
		boolean granted = false;
		// Every line goes through parseLine even when it is no known record, and parseLine's false
		// result is ignored here. So a line such as "SYS" both grants the licence and is otherwise
		// skipped.
		for (String line : response.split("\n")) { //$NON-NLS-1$
			granted |= line.startsWith("SYS") || line.startsWith("ALR"); //$NON-NLS-1$ //$NON-NLS-2$
			parseLine(line, opts);
		}
		// An sMsisdn of "" keeps whatever an MSISDN line has set.
		if (sMsisdn.length() > 0) {
			MTrussSDK.GLO_MSISDN = sMsisdn;
		}
		if (granted) {
			// An empty sLicID falls back to the payment's id. Example: sLicID "" with a payment id
			// of "L" stores the key "lic.L".
			AppState.grant(sLicID.length() > 0 ? sLicID : payment.sLicID);
		}
		// Keeps the previous options when the answer has no OPT lines, so an answer of status
		// lines only leaves the list as it was.
		if (opts.size() > 0) {
			this.options = opts;
		}
		return granted;
	}

	/** Reads an answer of option lines. */
	boolean parseOptions(String response, boolean bEncoded) {
		if (bEncoded) {
			// The decoded text may hold literal backslash-n pairs, which become real line breaks
			// before the split.
			response = AppState.replace(StringCodec.decode(response), "\\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ArrayList<ProductOption> opts = new ArrayList<ProductOption>();
		for (String line : response.trim().split("\n")) { //$NON-NLS-1$
			// One bad line rejects the whole answer, and the old options stay. Lines before it may
			// already have set the ALERT, MSISDN or ACC statics.
			if (!parseLine(line, opts)) {
				return false;
			}
		}
		this.options = opts;
		return true;
	}

	/** Reads one line: OPT|type|event|title|value|target|text, ALERT|text, MSISDN|number or ACC|status. */
	private static boolean parseLine(String line, List<ProductOption> opts) {
		// The -1 limit keeps trailing empty fields. For example, "OPT|0|0|Bill|lic=full||" gives 7
		// fields, whereas the default split would drop the two empty ones and the line would be
		// rejected.
		String[] f = line.trim().split("\\|", -1); //$NON-NLS-1$
		if (f.length == 7 && f[0].equals("OPT")) { //$NON-NLS-1$
			opts.add(new ProductOption(f));
		} else if (f.length != 2) {
			return false;
		} else if (f[0].equals("ALERT")) { //$NON-NLS-1$
			MTrussSDK.GLO_SERVER_ALERT = f[1];
		} else if (f[0].equals("MSISDN")) { //$NON-NLS-1$
			MTrussSDK.GLO_MSISDN = f[1];
		} else if (f[0].equals("ACC")) { //$NON-NLS-1$
			AppState.account = new AccountInfo(HttpUtil.toInt(f[1]));
		} else {
			return false;
		}
		return true;
	}

	/** Gets the rows of the options offered for an event. */
	List<PaymentItem> getItems(int eventID) {
		List<PaymentItem> items = new ArrayList<PaymentItem>();
		for (ProductOption opt : this.options) {
			// Event 0 matches every event. Example: with eventID 0, an option of event 7 is left
			// out; with eventID 7, it is listed along with the event-0 options.
			if (opt.event == 0 || opt.event == eventID) {
				items.add(new PaymentItem(opt, this.ctx));
			}
		}
		return items;
	}

	/** The Class ItemAdapter: the rows of the list of options. */
	static class ItemAdapter extends BaseAdapter {

		private List<PaymentItem> items = new ArrayList<PaymentItem>();

		void setItems(List<PaymentItem> l) {
			this.items = l;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.items.size();
		}

		public Object getItem(int i) {
			return this.items.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View v, ViewGroup parent) {
			// Returns the stored row itself and ignores the recycled view, so each row stays the
			// PaymentItem that the screen's click listener casts to.
			return this.items.get(i);
		}
	}
}
