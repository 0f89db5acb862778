package net.youmi.android.appoffers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Youmi's points account, a paid service. It answers unpaid: 0 points, unless a
 * test has put points under "points" in the app's "youmi" preferences itself.
 */
public class YoumiPointsManager {

	static SharedPreferences prefs(Context con) {
		return con.getSharedPreferences("youmi", Context.MODE_PRIVATE);
	}

	public static int queryPoints(Context con) {
		return prefs(con).getInt("points", 0);
	}

	/** Takes away only the points that are there. */
	public static boolean spendPoints(Context con, int amount) {
		int points = queryPoints(con);
		if (amount < 0 || amount > points) {
			return false;
		}
		prefs(con).edit().putInt("points", points - amount).commit();
		return true;
	}
}
