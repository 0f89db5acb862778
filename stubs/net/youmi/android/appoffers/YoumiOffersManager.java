package net.youmi.android.appoffers;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Youmi offers wall, a paid service: no wall is shown and no points are ever
 * given. showOffers only says so.
 */
public class YoumiOffersManager {

	public static void init(Context con, String appId, String appSecret) {
	}

	public static void showOffers(Context con, int type) {
		Toast.makeText(con, "No offers wall here", Toast.LENGTH_SHORT).show();
	}
}
