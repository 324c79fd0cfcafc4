/*
 * Static network helpers: isConnected asks ConnectivityManager for an active network, and
 * sendRequest posts form parameters and returns the reply body as text. toInt parses numbers
 * leniently for settings and answer fields.
 */
package com.welritro.mtrussliband.lib;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The Class HttpUtil: the network calls of the library. */
public final class HttpUtil {

	/** Checks for a connected network. */
	public static boolean isConnected(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, as in tests that clear it, gives false.
		return info != null && info.isConnected();
	}

	/** Sends the parameters as one form POST. */
	public static String sendRequest(String sURL, String sReferer, List<NameValuePair> params, Context ctx, int nTimeout) {
		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair p : params) {
				// Builds "name=value" pairs joined by &, each URL-encoded as UTF-8. A null value
				// makes encode throw, which ends in "".
				body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), "UTF-8")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8")); //$NON-NLS-1$
			}
			HttpURLConnection con = (HttpURLConnection) new URL(sURL).openConnection();
			// A timeout of 0 or less means 15000 ms, used for both connect and read.
			int timeout = nTimeout > 0 ? nTimeout : 15000;
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			// Enabling output makes HttpURLConnection send a POST.
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8")); //$NON-NLS-1$
			}
			try (InputStream in = con.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			// Every failure, including a non-2xx reply whose getInputStream throws, gives "", the
			// same as an empty body.
			return ""; //$NON-NLS-1$
		}
	}

	/** Reads a number, 0 when there is none. */
	public static int toInt(String s) {
		try {
			// Example: " 42 " gives 42, while null, "" and "99999999999" (too big for an int) give
			// 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
