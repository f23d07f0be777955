/*
 * Exercises LocationService's event generation on Robolectric's clock. Helpers advance the clock,
 * feed GPS fixes, satellite counts and accelerometer samples through shadows, and idle the main
 * looper so listeners run before assertions. Results are read back from the Tracker table as
 * EventID sequences and comma-separated messages, from the last tracking broadcast and from
 * scheduled alarms. startLocationService resets the service's static state before each test and is
 * shared with SyncAgentTest.
 */
package gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import dataaccess.ConnectionManager;

import general.MainReceiver;
import general.Registry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import stubhost.GpsDevice;

/** The gps package is instrumented so that its System.currentTimeMillis() follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "gps")
public class TrackingTest
{
	private final Registry app = Registry.GetInstance();
	/**
	 * GpsDevice and its Accelerometer are the shadows behind the location and sensor services;
	 * tests set satellite counts and push samples through them.
	 */
	private final GpsDevice gps = Shadow.extract(app.getSystemService(Context.LOCATION_SERVICE));
	private final GpsDevice.Accelerometer accelerometer = Shadow.extract(app.getSystemService(Context.SENSOR_SERVICE));
	private LocationService service;

	@Before
	public void startTracking()
	{
		service = startLocationService();
	}

	/** Starts the service as the app does, from fresh settings and the preferences. */
	public static LocationService startLocationService()
	{
		// These statics outlive a test within the JVM, so the best location, odometer and settings
		// are cleared before ApplySettings reloads settings from the preferences.
		LocationService.currentBestLocation = LocationService.odometerLastLocation = null;
		LocationService.odometerGPS = 0;
		LocationService.Settings = new beLocationSettings();
		Registry.GetInstance().coreAppInfo.ApplySettings();
		// Delivers a start command with start id 1 after create(), as the system would.
		return Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
	}

	private void fix(double lat, double lon, float speed, int afterSeconds)
	{
		fix(lat, lon, speed, 0, afterSeconds);
	}

	private void fix(double lat, double lon, float speed, float bearing, int afterSeconds)
	{
		// The clock moves first so the fix's wall time and elapsed-realtime stamps match the
		// moment it is delivered, on the same clock the gps package reads.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(afterSeconds));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speed);
		location.setBearing(bearing);
		location.setAccuracy(5);
		location.setTime(ShadowSystem.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Runs the queued location callbacks so any event is stored before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The satellites the GPS device sees, told to the app's GpsStatus listeners. */
	private void satellites(int inView, int usedInFix)
	{
		gps.SetSatellites(inView, usedInFix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An accelerometer sample afterSeconds on, in m/s²: 9.81 on one axis is the device at rest. */
	private void sample(float x, float y, float z, int afterSeconds)
	{
		ShadowSystemClock.advanceBy(Duration.ofSeconds(afterSeconds));
		accelerometer.Sample(x, y, z);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void send(Intent intent)
	{
		Registry.GetInstance().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Straight to onReceive: Robolectric would also hand an explicit intent to the MainReceiver that Registry registers. */
	public static void sendType(String type)
	{
		Registry app = Registry.GetInstance();
		new MainReceiver().onReceive(app, new Intent(app, MainReceiver.class).putExtra("Type", type));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each stored Tracker row as {EventID, Message}. */
	private List<String[]> rows() throws Exception
	{
		ConnectionManager conn = new ConnectionManager();
		conn.GetConnection();
		List<String[]> rows = new ArrayList<>();
		try (Cursor cursor = conn.sqliteDBInstance.rawQuery("SELECT EventID, Message FROM Tracker ORDER BY ID", null))
		{
			while (cursor.moveToNext())
				rows.add(new String[] { cursor.getString(0), cursor.getString(1) });
		}
		return rows;
	}

	private String events() throws Exception
	{
		StringBuilder events = new StringBuilder();
		for (String[] row : rows())
			events.append(events.length() == 0 ? "" : " ").append(row[0]);
		return events.toString();
	}

	private JSONObject lastTrackingBroadcast() throws Exception
	{
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (LocationService.BROADCAST_ACTION.equals(intent.getAction()))
				last = intent;
		// With no tracking broadcast sent, last stays null and this call fails the test.
		return new JSONObject(last.getStringExtra("JSONParams"));
	}

	/** Satellites in view, motion sensed, then four fixes at 12 m/s heading north: the travel starts. */
	private void driveOff() throws Exception
	{
		satellites(8, 6);
		// Twenty-five seconds on, a reading well off the 9.81 m/s² of rest signals motion.
		sample(0, 2, 11.5f, 25);
		for (int i = 0; i <= 3; i++)
			fix(10 + i * 0.0002, -84, 12, 2);
	}

	@Test
	public void drivingThroughALostSignalThenStandingStillStoresTravelStartGpsLostAndTravelStop() throws Exception
	{
		driveOff();
		assertEquals("9", events());

		satellites(8, 3);
		// Dropping to 3 satellites used, then 45 s at rest, is expected to store exactly one more
		// event.
		sample(0, 0, 9.81f, 45);
		assertEquals("9 6", events());

		fix(10.0008, -84, 0, 2);
		// Two stationary fixes 12 s apart come first; the test then fires only alarms whose intent
		// Type is TRAVELSTOP rather than waiting for them.
		fix(10.0008, -84, 0, 12);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			PendingIntent operation = alarm.operation;
			if ("TRAVELSTOP".equals(shadowOf(operation).getSavedIntent().getStringExtra("Type")))
				operation.send();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9 6 10", events());

		// A limit of -1 keeps trailing empty fields, so the count of 21 holds even when the last
		// fields are blank.
		String[] start = rows().get(0)[1].split(",", -1);
		assertEquals(21, start.length);
		assertEquals("46", start[0]);
		assertEquals(app.GetDeviceID(), start[2]);
		assertEquals("TSTART", start[3]);
		// The start row carries the last driveOff fix's latitude, 10.0006, to eight decimals and
		// speed 12 to two.
		assertEquals(String.format("%.8f", 10.0006), start[4]);
		assertEquals("0", start[7]);
		assertEquals("12.00", start[10]);
		assertEquals("[MESSAGEID]", start[16]);
		assertEquals("6", start[18]);
		assertEquals("0", start[20]);
		// The row after satellites(8, 3) holds 3 where the start row held 6, the satellites used
		// in the fix.
		assertEquals("3", rows().get(1)[1].split(",")[18]);

		// The expected odometer is 2 × 0.0002° of latitude on a 6371 km sphere: 0.0004 × 111195 ≈
		// 44.48 m, checked to within 0.1 m.
		double driven = 0.0002 * 2 * Math.PI * 6371000 / 360;
		assertEquals(driven, LocationService.odometerGPS, 0.1);
		assertEquals(String.format("%.2f", LocationService.odometerGPS), rows().get(2)[1].split(",")[14]);
		JSONObject broadcast = lastTrackingBroadcast();
		assertEquals(10, broadcast.getInt("EventID"));
		assertEquals(10.0008, broadcast.getDouble("Latitude"), 1e-9);
		// Any logged exception fails the test, even one the code caught.
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			assertNull(log.toString(), log.throwable);
	}

	@Test
	public void aSlightTurnAcrossNorthIsNoTurnAndAWideOneIs() throws Exception
	{
		driveOff();
		// Bearings of 10° then 350° differ by 20° across north, not 340°, so no event is expected;
		// the next change, from 350° to 300°, is 50° and stores one.
		fix(10.001, -84, 12, 10, 4);
		fix(10.0012, -84, 12, 350, 4);
		assertEquals("9", events());
		fix(10.0014, -84, 12, 300, 4);
		assertEquals("9 13", events());
	}

	@Test
	public void theMessageKeepsItsFieldsWhereTheLocaleWritesADecimalComma() throws Exception
	{
		Locale locale = Locale.getDefault();
		// A German locale writes decimals with a comma, which would split a comma-separated field;
		// finally restores the default for the other tests.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			LocationService.odometerGPS = 1234.5;
			service.GenerateEvent(enumGPSEvent.HEARTBEAT, null);
		}
		finally
		{
			Locale.setDefault(locale);
		}
		String[] fields = rows().get(0)[1].split(",", -1);
		assertEquals(21, fields.length);
		assertEquals("1234.50", fields[14]);
	}

	@Test
	public void theStoppedServiceLeavesNoLocationUpdatesSensorListenersOrAlarms()
	{
		sendType("POIs_MONITORING");
		LocationService.Settings.TrackingOn = false;
		service.onStartCommand(null, 0, 2);
		service.onDestroy();
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
		assertTrue(accelerometer.getListeners().isEmpty());
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void powerPlugStoresIgnitionOnlyWhenIgnitionComesFromTheBattery() throws Exception
	{
		// commit() writes synchronously, so ApplySettings reads the new value at once.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_IgnitionFromBatteryConnection", true).commit();
		app.coreAppInfo.ApplySettings();
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertEquals("7 8", events());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_IgnitionFromBatteryConnection", false).commit();
		app.coreAppInfo.ApplySettings();
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals("7 8", events());
	}

	@Test
	public void mainReceiverHandsEachTypeToTheRunningService() throws Exception
	{
		sendType("MPC");
		assertTrue(rows().get(0)[1].endsWith(",MPC:0;0;0;0;0,0"));
		LocationService.Settings.FrecuencyStop = 0;
		sendType("HEARTBEAT");
		LocationService.Settings.IgnitionStatusOn = true;
		LocationService.Settings.IdleLimit = 1000;
		sendType("IDLING");
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		sendType("IDLING");
		sendType("NO_SUCH_TYPE");
		// Three rows: one each for MPC and HEARTBEAT, and one from the two IDLING calls 2 s apart
		// with ignition on; NO_SUCH_TYPE stores nothing.
		assertEquals("20 12 16", events());

		sendType("POIs_MONITORING");
		boolean poiAlarm = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			poiAlarm |= "POIs_MONITORING".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("Type"));
		assertTrue(poiAlarm);
		sendType("GPS_TIMEOUT");
		assertFalse(service.IsGPSStarted());

		// An action the receiver does not handle is rebroadcast as eventsBroacast, with the
		// original action in the Action extra.
		new MainReceiver().onReceive(app, new Intent("tso.test.SOMETHING"));
		Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(MainReceiver.eventsBroacast, last.getAction());
		assertEquals("tso.test.SOMETHING", last.getStringExtra("Action"));
	}

	@Test
	public void poiIsEnteredAndLeft() throws Exception
	{
		ConnectionManager conn = new ConnectionManager();
		conn.GetConnection();
		// The fix 0.0001° north, about 11 m away, must count as inside this POI of radius 0.025,
		// and the one 0.002° north, about 222 m away, as outside.
		conn.sqliteDBInstance.execSQL("INSERT INTO POIs (Entity, EntityID, Latitude, Longitude, Radius) VALUES (3, 77, 10.0, -84.0, 0.025)");

		fix(10.0001, -84, 0, 2);
		sendType("POIs_MONITORING");
		assertEquals(77, service.CurrentPOI.EntityID);
		fix(10.002, -84, 0, 2);
		sendType("POIs_MONITORING");
		assertNull(service.CurrentPOI);

		assertEquals("18 19", events());
		assertEquals("3|77", rows().get(0)[1].split(",")[13]);
		assertEquals(77, lastTrackingBroadcast().getInt("POI_EntityID"));
	}
}
