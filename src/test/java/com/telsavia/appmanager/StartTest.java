/*
 * Starts main twice. The first start has no saved page: it shows a tip, the storage line and the
 * user list, and it stores the /system device line. The second start has page 1 saved and opens on
 * the system list.
 */
package com.telsavia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void startShowsJokeStorageAndSavedPage() {
		main m = start();
		assertTrue(m.joketv.getText().length() > 0);
		assertTrue(m.romtv.getText().toString().startsWith("Internal: "));
		assertEquals("User apps 1", m.getTitle().toString());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m);
		assertEquals("tmpfs /system", sp.getString("systemdev", ""));

		sp.edit().putInt("page", 1).commit();
		m = start();
		assertEquals("System apps 0", m.getTitle().toString());
	}
}
