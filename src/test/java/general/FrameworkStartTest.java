/*
 * Checks what starting the application does on a clean device: the default preferences, the
 * attributes kept on the Registry, the static tracking settings, the database tables, and the
 * order in which two services start. A second test shows that a stored server IP is applied, while
 * a port that is not a number stops ApplySettings before the remaining defaults are written.
 */
package general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import dataaccess.ConnectionManager;

import gps.LocationService;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import synchronization.SyncAgent;

@RunWith(RobolectricTestRunner.class)
public class FrameworkStartTest
{
	private final Registry app = Registry.GetInstance();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Test
	public void firstStartSeedsSettingsCreatesTablesAndStartsTracking() throws Exception
	{
		// No test has written these values, so they come from the app's own start, which runs when
		// Registry.GetInstance is first taken.
		assertEquals("203.0.113.11", prefs.getString("pref_serverIP", null));
		assertEquals("10525", prefs.getString("pref_serverPort", null));
		assertEquals("180000", prefs.getString("pref_freqSync", null));
		assertTrue(prefs.getBoolean("pref_tracking_logout", false));
		assertTrue(prefs.getBoolean("pref_trackingSave", false));
		assertFalse(prefs.getBoolean("pref_IgnitionFromBatteryConnection", true));
		assertEquals("dataaccess.DataBaseHelper", app.GetAttribute("DBConstructor"));
		assertEquals(10525, LocationService.Settings.ServerPort);
		assertTrue(LocationService.Settings.TrackingOn);
		// The stored DeviceID attribute must match what GetDeviceID computes.
		assertEquals(app.GetDeviceID(), app.GetAttributeAsString("DeviceID"));

		ConnectionManager conn = new ConnectionManager();
		conn.GetConnection();
		Set<String> tables = new HashSet<>();
		try (Cursor cursor = conn.sqliteDBInstance.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null))
		{
			while (cursor.moveToNext())
				tables.add(cursor.getString(0));
		}
		// containsAll still passes when the database holds further tables, such as SQLite's own.
		assertTrue(tables.containsAll(Set.of("Tracker", "POIs", "Settings", "ExceptionsLog", "MobileActions", "Commands", "Binaries", "DTCHistory")));

		// getNextStartedService removes the intent it returns, so the two calls check the order:
		// location tracking first, then sync.
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(SyncAgent.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void storedServerIPWinsAndANonNumericPortStopsApplySettings()
	{
		// clear() drops the defaults seeded at start, so the contains checks below only see what
		// ApplySettings writes; commit writes before ApplySettings reads.
		prefs.edit().clear().putString("pref_serverIP", "127.0.0.1").putString("pref_serverPort", "port").commit();
		app.coreAppInfo.ApplySettings();

		assertEquals("127.0.0.1", LocationService.Settings.ServerIP);
		// These keys stay absent, which shows ApplySettings stopped at the port before seeding
		// them.
		assertFalse(prefs.contains("pref_tracking_logout"));
		assertFalse(prefs.contains("pref_freqSync"));
		assertFalse(prefs.contains("DBConstructor"));
	}
}
