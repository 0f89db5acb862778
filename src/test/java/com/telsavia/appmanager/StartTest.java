package com.telsavia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void startShowsJokeStorageAndSavedPage() {
		main m = start();
		assertTrue(m.joketv.getText().length() > 0);
		assertTrue(m.romtv.getText().toString().startsWith("Internal: "));
		assertEquals("User apps 1", m.getTitle().toString());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("page", 1).commit();
		m = start();
		assertEquals("System apps 0", m.getTitle().toString());
	}
}
