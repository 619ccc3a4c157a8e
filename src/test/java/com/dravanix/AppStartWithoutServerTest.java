/*
 * Starts the app with no server on port 8808 and checks that it runs on the settings it ships
 * with: fixed URL, password and mail port, no config map, no update flags. Validation fails with a
 * toast, and the loading screen reports the failed version check instead of moving on.
 */
package com.dravanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dravanix.app.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The start of the app with nothing on 8808. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppStartWithoutServerTest {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Test
	public void appStartsOnTheSettingsItShipsWith() {
		assertEquals("http://127.0.0.1:8808/", app.getServerUrl());
		assertEquals("dravanix", app.getOpenFilePassword());
		assertEquals(2525, app.getEServerPort());
		// No config map is loaded, because nothing could be fetched from the server.
		assertNull(app.getConfigMap());
		assertFalse(app.isModuleUpdated() || app.isCfgUpdated());
		assertNotNull(app.getResourceLoader());
		assertNotNull(app.typeface);
		// The validation check refuses; the app says so and goes on.
		assertEquals(app.getString(R.string.app_name) + app.getString(R.string.validate_app), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadingScreenSaysSoWhenTheResourcesCantBeHad() throws Exception {
		Start.giveMediaInfo();
		StartupActivity loading = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// Stops before the app quits (7 s after the failed download).
		assertNull(Start.runUntilStarted(loading, 2000));
		// The toast is the only sign of the failure within the 2000 ms the test waits.
		assertEquals(app.getString(R.string.check_version_failed), ShadowToast.getTextOfLatestToast());
	}
}
