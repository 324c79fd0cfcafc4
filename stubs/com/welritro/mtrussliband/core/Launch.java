package com.welritro.mtrussliband.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: runs GameSMT under Robolectric against the stand-in server and prints the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		MTrussServer.start("OPT|0|0|Full game by phone bill|lic=full||", "OPT|1|0|Full game by SMS|lic=full|5555|BUY FULL",
			"OPT|3|0|Pay on the web|lic=full|pay.example/buy?m=GLOMTMSISDN|");
		GameSMT game = Robolectric.setupActivity(GameSMT.class);
		Intent next = shadowOf(game).getNextStartedActivity();
		MTrussSDKHandler screen = Robolectric.buildActivity(MTrussSDKHandler.class, next).setup().get();
		for (int i = 0; i < 100 && MTrussSDKHandler.loading; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Payment screen: " + ((TextView) layout.getChildAt(0)).getText());
		ListAdapter list = ((ListView) layout.getChildAt(3)).getAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println(" - " + ((TextView) list.getView(i, null, layout)).getText());
		}
	}
}
