/*
 * Runs SyncAgent as a started service beside LocationService and checks how stored rows reach the
 * servers. A Tracker row is sent to a TrackingServer on PORT and marked uploaded, and a row stored
 * while the server is down goes out when SYNCUDP_TIMER fires. A MobileActions row is checked on
 * SyncApi. Further tests cover the agent's status and its SYNC_TIMER alarm on SYNC_STOPSERVICE, on
 * connectivity loss and on its return. Uploads finish asynchronously, so results are polled with
 * await.
 */
package synchronization;

import static gps.TrackingTest.send;
import static gps.TrackingTest.sendType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;

import dataaccess.ConnectionManager;

import general.CoreCommandProcessor;
import general.Registry;

import gps.LocationService;
import gps.TrackingTest;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import stubhost.StubServers;
import stubhost.SyncApi;
import stubhost.TrackingServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "gps")
public class SyncAgentTest
{
	private static final int PORT = 10525;
	private final Registry app = Registry.GetInstance();
	private ServiceController<SyncAgent> controller;
	private SyncAgent agent;
	private TrackingServer server;

	@Before
	public void startAgent() throws Exception
	{
		StubServers.start();
		// The server address must be in the preferences before either service is created and reads
		// them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_serverIP", StubServers.address())
				.putString("pref_serverPort", String.valueOf(PORT)).commit();
		TrackingTest.startLocationService();
		controller = Robolectric.buildService(SyncAgent.class).create().startCommand(0, 1);
		agent = controller.get();
	}

	@After
	public void stopAgent()
	{
		// Only tests that open a server set it; closing it frees PORT for the next test.
		if (server != null)
			server.Close();
		controller.destroy();
	}

	private static void await(Callable<Boolean> condition) throws Exception
	{
		// Polls every 50 ms for up to 200 tries, about 10 s, then asserts once more so a timeout
		// fails on the condition's final value.
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(50);
		assertTrue(condition.call());
	}

	private PendingIntent alarm(String type)
	{
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (type.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("Type")))
				return alarm.operation;
		return null;
	}

	/** The first column of the first row, and whether that row is uploaded. */
	private String[] row(String sql) throws Exception
	{
		ConnectionManager conn = new ConnectionManager();
		conn.GetConnection();
		try (Cursor cursor = conn.sqliteDBInstance.rawQuery(sql, null))
		{
			// Gives null when no row matches; Uploaded is looked up by name, so every query must
			// select that column.
			return cursor.moveToFirst() ? new String[] { cursor.getString(0), cursor.getString(cursor.getColumnIndex("Uploaded")) } : null;
		}
	}

	private String[] lastTrackerRow() throws Exception
	{
		return row("SELECT ID, Uploaded FROM Tracker ORDER BY ID DESC");
	}

	@Test
	public void generatedEventReachesTheTrackingServerWithItsRowIDAndIsMarkedUploaded() throws Exception
	{
		server = new TrackingServer(PORT);
		sendType("MPC");
		String id = lastTrackerRow()[0];
		await(() -> "1".equals(lastTrackerRow()[1]));

		assertEquals(1, server.Messages().size());
		String[] fields = server.Messages().get(0).split(",", -1);
		// Field 16 holds the row's ID where a freshly stored message had the [MESSAGEID]
		// placeholder, as TrackingTest shows.
		assertEquals(id, fields[16]);
		assertEquals("MPC", fields[3]);
	}

	@Test
	public void withTheServerDownTheRowWaitsAndGoesOnTheNextPass() throws Exception
	{
		sendType("MPC");
		// With no server listening, the agent is expected to schedule SYNCUDP_TIMER for a retry,
		// leaving the row unuploaded.
		await(() -> alarm("SYNCUDP_TIMER") != null);
		assertEquals("0", lastTrackerRow()[1]);

		server = new TrackingServer(PORT);
		alarm("SYNCUDP_TIMER").send();
		// Firing the alarm by hand starts the retry now, and idling delivers it on the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> "1".equals(lastTrackerRow()[1]));
		assertEquals(lastTrackerRow()[0], server.Messages().get(0).split(",")[16]);
	}

	@Test
	public void dateTimeMismatchActionReachesTheSyncApi() throws Exception
	{
		app.coreAppInfo.CommandProcessor = new CoreCommandProcessor()
		{
			@Override
			public void onDateTimeStatusChanged(boolean isValidLocalTime)
			{
			}

			@Override
			public void onVehicleMotionChanged(boolean moving, boolean fromECM)
			{
			}
		};
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// A best fix stamped an hour behind the clock, with automatic time off, makes the time
		// change a mismatch whose DateDiff must cover the full hour.
		fix.setTime(ShadowSystem.currentTimeMillis() - 60 * 60 * 1000);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationService.currentBestLocation = fix;
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
		send(new Intent(Intent.ACTION_TIME_CHANGED));

		// The GUID is read before upload so the same row can be found in SyncApi once Uploaded
		// turns 1.
		String guid = row("SELECT GUID, Uploaded FROM MobileActions WHERE ActionID = 10")[0];
		await(() -> "1".equals(row("SELECT GUID, Uploaded FROM MobileActions WHERE ActionID = 10")[1]));
		JSONObject stored = SyncApi.Stored("MobileActions", guid);
		assertEquals(10, stored.getInt("ActionID"));
		assertTrue(new JSONObject(stored.getString("JSONAction")).getLong("DateDiff") >= 60 * 60 * 1000);
	}

	@Test
	public void syncStopServiceStopsTheAgent() throws Exception
	{
		// Waits for the first SYNC_TIMER so that its absence afterwards shows the stop took
		// effect.
		await(() -> alarm("SYNC_TIMER") != null);
		sendType("SYNC_STOPSERVICE");

		assertEquals(beSyncInfo.enumSyncStatus.STOPPED, agent.SYNCSTATUS);
		assertTrue(shadowOf(agent).isStoppedBySelf());
		assertNull(alarm("SYNC_TIMER"));
	}

	@Test
	public void connectivityLossPausesTheAgentAndReconnectionStartsIt() throws Exception
	{
		await(() -> alarm("SYNC_TIMER") != null);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored; a null active network means no connectivity.
		NetworkInfo network = connectivity.getActiveNetworkInfo();

		shadowOf(connectivity).setActiveNetworkInfo(null);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(beSyncInfo.enumSyncStatus.PAUSED, agent.SYNCSTATUS);
		assertNull(alarm("SYNC_TIMER"));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(beSyncInfo.enumSyncStatus.STARTED, agent.SYNCSTATUS);
		assertNotNull(alarm("SYNC_TIMER"));
	}
}
