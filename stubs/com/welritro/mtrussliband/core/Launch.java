/*
 * Serves three options, opens the screen and prints its title and rows.
 */
package com.welritro.mtrussliband.core;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The start: runs GameSMT under Robolectric against the stand-in server and prints the payment screen. */
public class Launch extends MTrussTest {

	@Test
	public void run() throws Exception {
		MTrussServer.start("OPT|0|0|Full game by phone bill|lic=full||", "OPT|1|0|Full game by SMS|lic=full|5555|BUY FULL",
			"OPT|3|0|Pay on the web|lic=full|pay.example/buy?m=GLOMTMSISDN|");
		open(new Intent());
		System.out.println("Payment screen: " + ((TextView) views().getChildAt(0)).getText());
		ListAdapter list = ((ListView) views().getChildAt(3)).getAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println(" - " + ((TextView) list.getView(i, null, views())).getText());
		}
	}
}
