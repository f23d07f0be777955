/*
 * Runs as a foreground Android service that turns accelerometer activity, GPS fixes, satellite
 * status and ignition input into vehicle events: travel start and stop, speeding, idling,
 * heartbeats, turns, POI crossings and passenger counts. Location callbacks enter
 * onLocationChanged, which keeps a best location through isBetterLocation, drops fixes whose
 * accuracy varies too much and then runs CheckAllEvents. Each detected event passes through
 * GenerateEvent into saveLocation, which writes a Tracker row holding a comma-separated message
 * and broadcasts the result. Much state is static and shared with other classes
 * (currentBestLocation, odometerGPS, Settings), and time-based work is scheduled as AlarmManager
 * broadcasts to MainReceiver tagged with a "Type" extra. onCreate must run before the other
 * methods, because it sets the singleton, the system managers and the reused broadcast intents.
 */
package gps;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import customcontrols.CustomDialog;

import dataaccess.ConnectionManager;

import ecm.ECMService;
import ecm.VehicleInfo;

import exceptions.ExceptionManager;

import general.ActivityBase;
import general.DateManagement;
import general.DateTimeFunctions;
import general.MainReceiver;
import general.Registry;
import general.beMobileAction;
import general.daMobileActions;

import googleMaps.GMapGeocoder;

import java.util.ArrayList;

import log.LogPublisher;

import micronet.hardware.MicronetHardware;

import org.json.JSONObject;

import synchronization.SyncAgent;

import tracking.solutions.framework.R;

import utilities.Utilities;
import utilities.enumRequestCode;

/**
 * One instance receives sensor, location and GPS-status callbacks, because every registration
 * passes this; unregisterListener(this) and removeUpdates(this) therefore detach every sensor or
 * every location request of that manager at once.
 */
public class LocationService extends Service implements SensorEventListener, LocationListener, GpsStatus.Listener
{
	/**
	 * Set in onCreate and never cleared, so GetInstance returns null before the first creation and
	 * the most recently created service afterwards.
	 */
	private static LocationService gpsAgent;
	public static int TRACKERVERSION = 1;

	/**
	 * Shared static thresholds: the time values are compared with differences of
	 * System.currentTimeMillis, so they are milliseconds, and the speed values are compared with
	 * Location.getSpeed, so they are metres per second.
	 */
	public static beLocationSettings Settings = new beLocationSettings();

	/**
	 * Distance in metres summed by UpdateOdometer; ShowNotification multiplies it by 0.000621371
	 * to show miles, and it is persisted as a float under "OdometerGPS", so a reload can lose
	 * precision.
	 */
	public static double odometerGPS = 0.0;
	/**
	 * Wall-clock time of the last fix that passed the accuracy filter; onSensorChanged stops the
	 * GPS once it is older than GPSTimeout + MoveMinTime, and startGPS resets it to now in its
	 * finally block so that a fresh start gets a full window.
	 */
	private long lGPSTimestamp;
	/**
	 * Holds the last LOCATION_BUFFER raw fixes for the accuracy-spread filter in
	 * onLocationChanged; LOCATION_BUFFER is a compile-time constant, so this forward reference
	 * already sees 3, and startGPS replaces the buffer on each successful start.
	 */
	private CircularBuffer locations = new CircularBuffer(LOCATION_BUFFER);
	/**
	 * 1000 * 60 * 3 = 180000 ms; isBetterLocation treats a time gap beyond this as significant.
	 */
	private static final int THREE_MINUTES = 1000 * 60 * 3; //3 MINUTOS
	private static final int LOCATION_BUFFER = 3;
	/**
	 * Wall-clock time at which SetCurrentBestLocation ran, not the fix's own time; saveLocation
	 * derives minutesSinceBest from it.
	 */
	public static Long currentBestLocationTime;
	/**
	 * Fix time minus device time at the moment the best location was set; for example, a fix
	 * stamped 1000 ms later than the device clock gives +1000.
	 */
	public static long OffSetTime = 0;
	/**
	 * proximityLocation is built by ProximityLocation on an ignition change and consumed once by
	 * saveLocation for IGNITION_ON/OFF events; odometerLastLocation is the anchor the odometer
	 * measures from; lastStopLocation is recorded by GenerateStopped.
	 */
	public static Location currentBestLocation, odometerLastLocation, lastStopLocation, proximityLocation;
	public boolean TRACKING_RUNNING = false;
	public beIgnitionAccumulators IgnitionAccumulators = null;

	/**
	 * These intents are reused across sends, so extras put before one send stay on the object
	 * until overwritten; broadcastGpsStatus is only created at the end of onCreate.
	 */
	private Intent broadcastIntent;
	private Intent broadcastIntentMoving;
	private Intent broadcastGpsStatus;
	public static final String BROADCAST_ACTION = "tso.gps.trackingevent";
	public static final String BROADCAST_ACTION_MOVING = "tso.gps.movingevent";
	public static final String BROADCAST_GPS_STATUS = "tso.gps.status";
	public static final String BROADCAST_ACTION_DATETIMEVALIDATION = "tso.gps.datetimevalidation";

	/**
	 * One PendingIntent per alarm kind; the Stop methods cancel the alarm and set the field to
	 * null, so a null field means no alarm of that kind was scheduled through it.
	 */
	private PendingIntent pi_GpsTimeOut, pi_TravelStop, pi_Idling, pi_GPSWakeUp, pi_HeartBeat, pi_POIsMonitor, pi_mpc;

	private SensorManager mSensorManager;
	private Sensor sensorAccelerometer = null, sensorMicronet = null;
	private SettingsContentObserver sco = null;
	/**
	 * isValidLocalTime starts true, and CheckDateTime notifies listeners only when it flips, not
	 * on every check.
	 */
	private boolean gpsEnabled = false, networkEnabled = false, isValidLocalTime = true;
	public LocationManager locationManager, locationOnDemandManager;

	/**
	 * The *From fields hold wall-clock start times of pending conditions, with 0 meaning "not
	 * running"; for example, gpsNotFixFrom is set when the satellites used in a fix first drop
	 * below 5.
	 */
	private long lastGpsStoppedFrom = 0, lastReportedEvent, lastHeadingDate, gpsNotFixFrom,
			gpsFixFrom, motionFrom, stopFrom, idlingFrom, gpsSignalLostFrom = 0, lastGpsReading;
	
	/**
	 * lastGpsAccuracy stays -1 until isBetterLocation has seen a GPS-provider fix;
	 * ShowNotification prints it as it stands.
	 */
	private int SatellitesInFix = 0, SatellitesInView = 0, lastGpsAccuracy = -1;
	/**
	 * -1 until CheckTurnByTurn records a first bearing; lastHeadingDate == 0 is the test that is
	 * actually used for "no baseline".
	 */
	private float lastHeading = -1;
	private boolean gpsStarted = false, gpsStatusStarted = false,
			traveling = false, cellOnly = false, speeding = false, idling = false;

	/**
	 * Changed only by onGpsSignalLost and onGpsSignalFound after their debounce times;
	 * onGpsStatusChanged itself only starts or clears the timers.
	 */
	public enumGPSSignalStatus gpsSignalStatus = enumGPSSignalStatus.UNDEFINED;
	/**
	 * saveLocation reads this field to choose the event code, so GenerateEvent sets it before
	 * calling saveLocation.
	 */
	public enumGPSEvent lastGPSEvent = null;

	//<editor-fold desc="NOTIFICATION VARIABLES">
		NotificationCompat.Builder mBuilder = null;
		protected Notification mNotification;
		protected PendingIntent mPendingIntent;
		/**
		 * The same id is used for startForeground and for notify, so every ShowNotification update
		 * replaces the foreground notification instead of adding another one.
		 */
		protected int iNotificationId = 1500;
	//</editor-fold>

	public boolean moving = false;
	/**
	 * Standard gravity (9.80665 m/s²); at rest the accelerometer magnitude is close to this, so
	 * onSensorChanged measures motion as the deviation from it.
	 */
	double calibration = SensorManager.GRAVITY_EARTH;
	public long lastMessageID = 0;
	/**
	 * An event queued by other code; onStartCommand emits it and clears it only when it is
	 * BOOT_COMPLETED or LOGIN, and any other value stays set.
	 */
	public static enumGPSEvent Temp_GpsEvent;

	//Bus
	public bePOI CurrentPOI = null;
	/**
	 * Boarding and alighting counters wrap from 256 back to 1; the old* copies are snapshots taken
	 * at the last report and are used to decide whether mpcCycles advances.
	 */
	private int alightings = 0, oldAlightings = 0, boardings = 0, oldBoardings = 0;
	private int passengers = 0, mpcCycles = 0;

	public static LocationService GetInstance()
	{
		return gpsAgent;
	}

	/**
	 * Restores persisted counters, detects ignition wiring, makes the service foreground and
	 * starts the GPS; any exception is published, and the steps after the failing one are skipped.
	 */
	@Override
	public void onCreate()
	{
		try
		{
			super.onCreate();
			gpsAgent = this;
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
			// A missing key returns the default, but a key stored with another type throws
			// ClassCastException; that ends this block, so the counters read after it keep their
			// defaults.
			try
			{
				odometerGPS = prefs.getFloat("OdometerGPS", (float) odometerGPS);
				passengers = prefs.getInt("Passengers", 0);
				mpcCycles = prefs.getInt("MpcCycles", 0);
				alightings = prefs.getInt("Alightings", 0);
				boardings = prefs.getInt("Boardings", 0);
				oldBoardings = prefs.getInt("OldBoardings",0);
				oldAlightings = prefs.getInt("OldAlightings",0);
			}
			catch (Exception ex)
			{
			}

			// Only devices whose Build.MANUFACTURER equals this exact string read ignition from
			// hardware; all others reuse the status last saved under "IgnitionStatus".
			if (Build.MANUFACTURER.equals("Micronet"))
			{
				// This sensor is registered at the fastest rate only as a trigger: onSensorChanged
				// answers each of its events by re-reading ignition input 0.
				sensorMicronet = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
				if (sensorMicronet != null) //Sensor del hardware Micronet
					mSensorManager.registerListener(this, sensorMicronet, SensorManager.SENSOR_DELAY_FASTEST);

				// The system setting "enable_ignition" equal to "1", ignoring case, means the
				// ignition input is wired; any other value clears HasIgnition.
				Settings.HasIgnition = android.provider.Settings.System.getString(getContentResolver(), "enable_ignition").equalsIgnoreCase("1");

				if (Settings.HasIgnition)
				{
					try
					{
						MicronetHardware hw = MicronetHardware.getInstance();
						// Input 0 reading 1 means ignition on; if the read fails, the status keeps
						// its earlier value and only this step is reported.
						Settings.IgnitionStatusOn = hw.GetInputState(0) == 1;
					}
					catch (Exception ex)
					{
						ExceptionManager.Publish(ex, getClass().getSimpleName(), "onCreate - Micronet_IgnitionStatusOn");
					}
				}

				// commit() writes synchronously, so both flags are on disk before the service goes
				// on, and a later start on this device reads them back.
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putBoolean("pref_hasIgnition", Settings.HasIgnition);
				prefsEditor.putBoolean("IgnitionStatus", Settings.IgnitionStatusOn);
				prefsEditor.commit();

				try
				{
					// Watches the "enable_ignition" setting, including descendant URIs, so a
					// change re-runs the ignition read in SettingsContentObserver.onChange.
					sco = new SettingsContentObserver(new Handler());
					this.getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.getUriFor("enable_ignition"), true, sco);
				}
				catch (Exception ex)
				{
					ExceptionManager.Publish(ex, getClass().getSimpleName(), "onCreate - Startlistener");
				}
			}
			else
			{
				// Defaults to false when the status was never saved.
				Settings.IgnitionStatusOn = prefs.getBoolean("IgnitionStatus",false);
			}

			broadcastIntent = new Intent(BROADCAST_ACTION);
			broadcastIntentMoving = new Intent(BROADCAST_ACTION_MOVING);

			if (locationManager == null)
				locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

			IgnitionAccumulators = new beIgnitionAccumulators();
			moving = false;

			// ShowNotification builds mNotification only when TrackingOn and
			// LOCATION_BACKGROUND_ON are both set; otherwise mNotification stays null and the
			// service is not made foreground.
			ShowNotification();

			if (mNotification != null)
				startForeground(iNotificationId, mNotification);

			// gpsStarted is false on a fresh instance, so onCreate always starts location updates.
			if (!gpsStarted)
				startGPS();

			// Used later by onGpsSignalLost, onGpsSignalFound and ValidateLocationService to send
			// the "SignalLost" extra.
			broadcastGpsStatus = new Intent(BROADCAST_GPS_STATUS);
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "onCreate");
		}
	}

	/**
	 * With TrackingOn, it starts the motion source, replays a queued start event and asks for
	 * redelivery; without it, the service stops itself, releases both wake locks and returns
	 * START_NOT_STICKY. The finally block refreshes the notification on every path, including the
	 * early return.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			if (Settings.TrackingOn)
			{
				startAccelerometer();

				// Only these two queued events are replayed, each once, because the field is
				// cleared right after.
				if (Temp_GpsEvent == enumGPSEvent.BOOT_COMPLETED || Temp_GpsEvent == enumGPSEvent.LOGIN)
				{
					GenerateEvent(Temp_GpsEvent, CurrentPOI);
					Temp_GpsEvent = null;
				}

				return Service.START_REDELIVER_INTENT;
			}
			else
			{
				stopSelf();
			}

			// Reached only when tracking is off, so the locks are released just as the service
			// stops.
			Registry.GetInstance().WakeLockAcc(false);
			Registry.GetInstance().WakeLockGPS(false);
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "onStartCommand");
			return Service.START_REDELIVER_INTENT;
		}
		finally
		{
			ShowNotification();
		}
		return Service.START_NOT_STICKY; //The OS will not recreate the service after it has been killed, even if there are pending intents.
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	// <editor-fold desc="POWER SAVING MODE [updateBattery, battery_onChange]">

	public void onBatteryChanged(boolean IgnitionStatusOn)
	{
		// When IgnitionFromBatteryConnection is set, the power connection state stands in for
		// ignition; in PowerSavingMode every battery change stops the GPS and asks Registry to
		// start the GPS service again.
		try
		{
			if (Settings.IgnitionFromBatteryConnection)
				onIgnitionChanged(IgnitionStatusOn);

			if (Settings.PowerSavingMode)
			{
				stopGPS();
				Registry.GetInstance().StartGPSService();
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "battery_OnChange");
		}
	}

	/**
	 * Passing 0 makes the two-argument overload stamp the transition with the current UTC time and
	 * skip the Tracker lookup in ProximityLocation.
	 */
	public void onIgnitionChanged(boolean IgnitionStatusOn)
	{
		onIgnitionChanged(IgnitionStatusOn, 0);
	}

	/**
	 * Acts only when the reported status differs from Settings.IgnitionStatusOn, so repeated
	 * reports of the same state are ignored. It records the transition time, emits the matching
	 * events in a fixed order and re-arms the idle, heartbeat and GPS-timeout alarms.
	 */
	public void onIgnitionChanged(boolean IgnitionStatusOn, long IgnitionTransitionAt)
	{
		try
		{
			if (Settings.IgnitionStatusOn != IgnitionStatusOn)
			{
				Settings.IgnitionStatusOn = IgnitionStatusOn;
				Settings.IgnitionTransitionAt = (IgnitionTransitionAt == 0 ? DateManagement.UTCDateNowLong() : IgnitionTransitionAt);
				Settings.IgnitionTransitionSystemTime = System.currentTimeMillis();
				IgnitionAccumulators.UpdateAccumulators();

				// With a transition time of 0, this is just a copy of the current best location;
				// otherwise it is filled from the first Tracker row at or after that time.
				proximityLocation = ProximityLocation(IgnitionTransitionAt);
				// A latitude of exactly 0 counts as no location. Only when there is also no best
				// location is a one-off fix requested with a 15000 ms limit; its result arrives
				// later, so the events below use whatever location exists now.
				if ((proximityLocation == null || proximityLocation.getLatitude() == 0) && currentBestLocation == null)
				{
					LocationOnDemand loaLast = new LocationOnDemand();
					loaLast.GetLocation(this, 15000, false, new LocationOnDemand.LocationResult()
					{
						public void GotLocation(LocationOnDemand.enumLocationOnDemandResult result, Location currentLocation, beAddress Address)
						{
							try
							{
								// A TIMEOUT still carrying a location is accepted as well, so a
								// rough fix is better than none.
								if (result == LocationOnDemand.enumLocationOnDemandResult.OK)
									SetCurrentBestLocation(currentLocation);
								else if (result == LocationOnDemand.enumLocationOnDemandResult.TIMEOUT && currentLocation != null)
									SetCurrentBestLocation(currentLocation);
							}
							catch (Exception ex)
							{
								ExceptionManager.Publish(ex, getClass().getSimpleName(), "LaunchStatusChange.GetLocation");
							}
						}
					});
				}

				// Ignition on: idling restarts from zero, the checks run with the new status,
				// IGNITION_ON is saved, the idle alarm is armed and heartbeats stop, since
				// StartTimer_HeartBeat only schedules while ignition is off.
				if (IgnitionStatusOn)
				{
					Registry.GetInstance().ShowToast(getString(R.string.ignition_on), Toast.LENGTH_LONG);

					idling = false;
					idlingFrom = 0;
					CheckAllEvents();
					GenerateEvent(enumGPSEvent.IGNITION_ON, CurrentPOI);
					StartTimer_Idling();
					StopTimer_HeartBeat();
				}
				else
				{
					Registry.GetInstance().ShowToast(getString(R.string.ignition_off), Toast.LENGTH_LONG);

					// Ignition off: an open trip and an open idle period are closed first, so
					// events are saved in the order TRAVEL_STOP, IDLING_END, IGNITION_OFF.
					CheckAllEvents();

					// TRAVEL_STOP is skipped when it was the last saved event, which avoids a
					// duplicate.
					if (traveling && lastGPSEvent != enumGPSEvent.TRAVEL_STOP)
					{
						GenerateEvent(enumGPSEvent.TRAVEL_STOP, CurrentPOI);
						traveling = false;
					}
					if (idling)
					{
						idling = false;
						idlingFrom = 0;
						GenerateEvent(enumGPSEvent.IDLING_END, CurrentPOI);
					}
					GenerateEvent(enumGPSEvent.IGNITION_OFF, CurrentPOI);
					StopTimer_TravelStop();
					StopTimer_Idling();
					StartTimer_HeartBeat();
				}
				// Both branches re-arm the GPS timeout alarm for MoveMinTime + GPSTimeout ms from
				// now.
				StartTimer_GpsTimeOut();
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "onIgnitionChanged");
		}
	}

	// </editor-fold>

	@Override
	public void onDestroy()
	{
		// Clears the running flags and debounce timers, cancels the alarms listed below, and
		// detaches all sensor, settings and location listeners; super.onDestroy runs in finally
		// even if a step throws.
		try
		{
			TRACKING_RUNNING = false;
			gpsStarted = false;
			gpsStatusStarted = false; 
			gpsNotFixFrom = 0;
			gpsSignalLostFrom = 0;
			lastGpsStoppedFrom = 0;
			StopTimer_GpsTimeOut();
			StopTimer_HeartBeat();
			StopTimer_Idling();
			StopTimer_TravelStop();
			StopTimer_POIsMonitor();
			if (mSensorManager != null)
				mSensorManager.unregisterListener(this);
			if (sco != null)
				getApplicationContext().getContentResolver().unregisterContentObserver(sco);
			if (locationManager != null)
			{
				locationManager.removeUpdates(this);
				locationManager.removeGpsStatusListener(this);
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "onDestroy");
		}
		finally
		{
			super.onDestroy();
		}
	}

	//Si el acelerómetro no está registrado por hardware, se usará el GPS
	public void startAccelerometer()
	{
		// When the accelerometer option is on and the sensor exists, motion is detected through
		// onSensorChanged, which starts the GPS; when the sensor is absent or the option is off,
		// the GPS is started at once instead.
		try
		{
			if (Settings.UseAccelerometerWhenAvailable) //El dispositivo lo tiene deshabilitado?
			{
				if (sensorAccelerometer == null)
				{
					TRACKING_RUNNING = true;
					gpsStarted = false;
					sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					if (sensorAccelerometer != null)
					{

						// Chooses the timer from the ignition state: the idle alarm when wired
						// ignition is on, the heartbeat alarm when parked with ignition off; with
						// HasIgnition false and IgnitionStatusOn true, neither is armed.
						if(Settings.HasIgnition && Settings.IgnitionStatusOn)
						{
							StartTimer_Idling();
						}else if(!moving && !Settings.IgnitionStatusOn)
						{
							StartTimer_HeartBeat();
						}

						//Agregalo a la cola de sensores
						Registry.GetInstance().WakeLockAcc(true);
						// The wake lock is taken just before registration, so the sensor keeps
						// reporting while the screen is off.
						mSensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
					}
					else
					{
						// No accelerometer: the lock is released and GPS fixes drive tracking
						// directly.
						Registry.GetInstance().WakeLockAcc(false);
						startGPS();
					}
				}
				else
					Registry.GetInstance().WakeLockAcc(true);
			}
			else if (!gpsStarted)
			{
				Registry.GetInstance().WakeLockAcc(false);
				startGPS();
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "startAccelerometer");
		}
	}

	public void stopAccelerometer()
	{
		try
		{
			if (mSensorManager != null && sensorAccelerometer != null)
			{
				mSensorManager.unregisterListener(this, sensorAccelerometer);
				sensorAccelerometer = null;
			}

			TRACKING_RUNNING = false;
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "stopAccelerometer");
		}
	}

	//<editor-fold desc="POSICION Y VELOCIDAD (GetAddress y isBetterLocation)">

	public synchronized beAddress GetAddress(final boolean doGeocoding)
	{
		// Picks a GPS and a network candidate, stores the better one as the current best location
		// and copies it into a new beAddress. With doGeocoding and a network connection, it also
		// reverse-geocodes on a worker thread and waits up to 10 s. Errors are published and the
		// address is returned as far as it was filled.
		final beAddress miAddress = new beAddress();
		Location GPSLocationOnDemand = null;
		Location NetworkLocationOnDemand = null;
		
		try
		{
			// Any updates this listener has on locationOnDemandManager are removed first; failures
			// here are ignored.
			if (locationOnDemandManager != null)
				locationOnDemandManager.removeUpdates(this);
		}
		catch (Exception ex)
		{
		}

		try
		{
			// A non-GPS best location becomes the network candidate and competes with the last GPS
			// fix; a GPS best location has no rival, and isBetterLocation returns true when its
			// second argument is null. With no best location, both providers' last-known fixes
			// compete.
			if (LocationService.currentBestLocation != null)
			{
				if (!LocationManager.GPS_PROVIDER.equals(LocationService.currentBestLocation.getProvider()))
				{
					NetworkLocationOnDemand = LocationService.currentBestLocation;
					if (gpsEnabled)
						GPSLocationOnDemand = locationOnDemandManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				else
					GPSLocationOnDemand = LocationService.currentBestLocation;
			}
			else
			{
				if (gpsEnabled)
					GPSLocationOnDemand = locationOnDemandManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (networkEnabled)
					NetworkLocationOnDemand = locationOnDemandManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			// Si la ubicación del GPS es mejor que la otra ubicación
			if (isBetterLocation(GPSLocationOnDemand, NetworkLocationOnDemand))
				SetCurrentBestLocation(GPSLocationOnDemand);
			else
				SetCurrentBestLocation(NetworkLocationOnDemand);

			// Llena la dirección con la mejor ubicación
			if (LocationService.currentBestLocation != null)
			{
				miAddress.Latitude = LocationService.currentBestLocation.getLatitude();
				miAddress.Longitude = LocationService.currentBestLocation.getLongitude();
				miAddress.Provider = LocationService.currentBestLocation.getProvider();
				miAddress.GpsTime = LocationService.currentBestLocation.getTime();


				if (LocationService.currentBestLocation.hasAccuracy())
				{
					// The accuracy is rounded to two decimals through a string; a locale that
					// formats 12.345 as "12,35" is normalized to "12.35" so that Float.valueOf can
					// parse it.
					String value = String.format("%.2f", LocationService.currentBestLocation.getAccuracy());
					// Algunos dispositivos usan "," en lugar de "." para separar la parte decimal del numero
					if (value.contains(",")) value = value.replace(",", ".");

					miAddress.Accuracy = Float.valueOf(value);
				}

				if (LocationService.currentBestLocation.hasAltitude())
					miAddress.Altitude = LocationService.currentBestLocation.getAltitude();

				if (doGeocoding)
				{
					// Without an active or connecting network, no thread is started, and the
					// street fields and ReverseGeocoding flag are left untouched.
					NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
					boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
					if (isConnected)
					{
						final Object lock = new Object();
						synchronized (lock)
						{
							miAddress.ReverseGeocoding = false;

							// The worker copies the street fields into the shared miAddress and
							// sets ReverseGeocoding to true only after all of them are copied; an
							// exception leaves the flag false.
							Thread tgmap = new Thread()
							{
								public void run()
								{
									Utilities.LooperPrepare();
									try
									{
										GMapGeocoder gmapGeocoder = new GMapGeocoder();
										beAddress googleAddress = gmapGeocoder.ReverseGeocoding(miAddress.Latitude, miAddress.Longitude);
										miAddress.Address1 = googleAddress.Address1;
										miAddress.City = googleAddress.City;
										miAddress.State = googleAddress.State;
										miAddress.PostalCode = googleAddress.PostalCode;
										miAddress.CountryCode = googleAddress.CountryCode;
										miAddress.ReverseGeocoding = true;
									}
									catch (Exception ex)
									{
										ExceptionManager.Publish(ex, getClass().getSimpleName(), "ReverseGeocoding1");
									}
									Utilities.LooperClose();
								}
							};

							tgmap.start();
							//Espero maximo 10 segundos o hasta que la respuesta sea true
							long t = System.currentTimeMillis();
							long end = t + 10000;
							// Nothing notifies the lock, so this polls every 500 ms for up to 10
							// s. The loop ends early once the geocoding thread has ended, with
							// ReverseGeocoding true or not. On timeout, the address is returned
							// without street data.
							while (System.currentTimeMillis() < end && tgmap.isAlive())
								lock.wait(500);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "GetAddress");
		}

		return miAddress;
	}

	/**
	 * Returns true when location should replace currentBestLocation. A null current location
	 * always loses, and a null new one always loses to a non-null current one. Otherwise it checks
	 * in turn: more than 180000 ms newer; more accurate and not 180000 ms older; newer and not
	 * less accurate; or newer, from the same provider and at most 200 m less accurate. Example: a
	 * network fix 60 s newer with accuracy 30 vs 20 m only wins over another network fix. Any
	 * exception yields false.
	 */
	public boolean isBetterLocation(Location location, Location currentBestLocation)
	{
		if (currentBestLocation == null)
			return true;
		else if (location == null)
			return false;

		try
		{
			// Positive timeDelta means the candidate fix is newer; both times are fix timestamps,
			// not arrival times.
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > THREE_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -THREE_MINUTES;
			boolean isNewer = timeDelta > 0;

			// Check whether the new location fix is more or less accurate
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			// accuracyDelta is cast to int, so gaps under 1 m count as equal (5.4 vs 5.0 gives 0);
			// Location.getAccuracy returns 0 when no accuracy is set, which makes such fixes look
			// very precise.
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			// Check if the old and new location are from the same provider
			boolean isSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

			// Every GPS candidate that reaches this point updates these notification diagnostics,
			// whether or not it wins.
			if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
			{
				lastGpsReading = location.getTime();
				lastGpsAccuracy = (int) location.getAccuracy();
			}

			// Determine location quality using a combination of timeliness and accuracy
			if (location.getProvider().equals(LocationManager.GPS_PROVIDER) && isSignificantlyNewer) //Si el GPS es por lo menos 3 minutos más reciente que el current ...Lo tomo así sea impreciso
				return true;
			else if (isSignificantlyNewer)
				return true;
			else if (isMoreAccurate && !isSignificantlyOlder)
				return true;
			else if (isNewer && !isLessAccurate)
				return true;
			else if (isNewer && !isSignificantlyLessAccurate && isSameProvider)
				return true;
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "isBetterLocation");
		}

		return false;
	}

	/**
	 * Null-safe equality: two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2)
	{
		if (provider1 == null)
			return provider2 == null;
		return provider1.equals(provider2);
	}

	/**
	 * Counts satellites in view and in fix, and treats 5 or more in fix as a fix. It only starts
	 * or clears the debounce timers; CheckGPSLost and CheckGPSFound later switch gpsSignalStatus
	 * once the timeouts pass.
	 */
	@Override
	public void onGpsStatusChanged(int event)
	{
		try
		{
			switch (event)
			{
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				{
					GpsStatus status = locationManager.getGpsStatus(null);
					if (status != null)
					{
						int sat = 0, used = 0;
						for (GpsSatellite gpsSatellite : status.getSatellites())
						{
							if (gpsSatellite.usedInFix())
								used++;

							sat++;
						}

						this.SatellitesInView = sat;
						this.SatellitesInFix = used;
					}

					// If getGpsStatus returned null, the counts from the previous callback decide
					// the status.
					enumGPSSignalStatus lastStatus = (this.SatellitesInFix >= 5 ? enumGPSSignalStatus.GPS_FIX : enumGPSSignalStatus.GPS_LOST);
					if (lastStatus == enumGPSSignalStatus.GPS_FIX)
					{
						// In effect, the fix timer starts only when it is not already running, so
						// an existing start time is kept across callbacks.
						if (!(this.gpsSignalStatus == enumGPSSignalStatus.GPS_FIX && this.gpsFixFrom != 0))
							if (this.gpsFixFrom == 0)
								this.gpsFixFrom = System.currentTimeMillis();

						this.gpsNotFixFrom = 0;
						this.gpsSignalLostFrom = 0;
					}
					else
					{
						// Likewise, the not-fix timer keeps its first start time; starting it also
						// clears gpsSignalLostFrom, which onGpsSignalLost sets later.
						if (!(this.gpsSignalStatus == enumGPSSignalStatus.GPS_LOST && this.gpsNotFixFrom != 0))
							if (this.gpsNotFixFrom == 0)
							{
								this.gpsNotFixFrom = System.currentTimeMillis();
								gpsSignalLostFrom = 0;
							}
						this.gpsFixFrom = 0;
					}

					ShowNotification();
					break;
				}
				// When the GPS engine stops, the counts are zeroed but the debounce timers are
				// left as they are.
				case GpsStatus.GPS_EVENT_STOPPED:
					this.SatellitesInFix = 0;
					this.SatellitesInView = 0;
					break;
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "onGpsStatusChanged");
		}
	}

	/**
	 * Builds the notification text from the best location, satellite counts and odometer. Full
	 * diagnostics are shown only when LogPublisher.showToast is set, and the notification is
	 * posted only when TrackingOn and LOCATION_BACKGROUND_ON are both true. Failures are published
	 * and leave the previous notification in place.
	 */
	protected void ShowNotification()
	{
		try
		{
            String Title = "", Body = "", NotificationInfo;
            if (LocationService.currentBestLocation == null)
            {
				Title = "AVL - " + (!this.gpsStarted ? "GPS Stopped" : "GPS Started");
                Body = "Waiting for Events ...";
				NotificationInfo =  Body + ", NO LOCATION";
            }
            else
            {
                String event = (this.lastGPSEvent != null ? this.lastGPSEvent : enumGPSEvent.UNDEFINED).name();

				Title = "AVL - " + (!this.gpsStarted ? "GPS Stopped" : "GPS Started") +  ", PROV: " + LocationService.currentBestLocation.getProvider();
                // GpsOdo converts metres to miles, for example 16093.4 m gives "10.00 mi"; Sat
                // shows used-in-fix / in-view counts.
                Body = "DevTime: " + DateTimeFunctions.GetDateAsString(System.currentTimeMillis(), "HH:mm:ss") + " " + event
					+ ", GpsTime: " + DateTimeFunctions.GetDateAsString(LocationService.currentBestLocation.getTime(), "MM-dd HH:mm:ss")
					+ ", Sat: " + String.valueOf(this.SatellitesInFix) + "/" + String.valueOf(this.SatellitesInView) + " [" + this.gpsSignalStatus.toString() + "] " + (this.gpsStatusStarted ? "STA ON " : "STA OFF ")
                    + ", Speed: " + ((currentBestLocation.hasSpeed()) ? String.valueOf(LocationService.currentBestLocation.getSpeed()) : "NS")
                    + ", GpsOdo: " + String.format("%.2f", (odometerGPS * 0.000621371)) + " mi";

				NotificationInfo = Body + ", Details GPS Vs Current: Time("
						+ (lastGpsReading == 0 ? "NA" : DateTimeFunctions.GetDateAsString(lastGpsReading, "HH:mm:ss") ) + " / " + DateTimeFunctions.GetDateAsString(LocationService.currentBestLocation.getTime(), "HH:mm:ss")
						+ ") Accuracy(" + lastGpsAccuracy + " / " + ((int) LocationService.currentBestLocation.getAccuracy() + ")" );
			}

            // The builder is reused on channel "1", so settings made in an earlier call, such as
            // the content intent, stay until they are overwritten.
            if (this.mBuilder == null)
                this.mBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "1");

            Context activity = (Context)Registry.GetInstance().GetAttribute("CurrentContext");
			if (activity != null)
			{
				Intent notificationIntent = new Intent(this.getApplicationContext(), activity.getClass());
				// FLAG_NO_CREATE returns null when no matching PendingIntent already exists, in
				// which case tapping the notification does nothing.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_NO_CREATE);
				this.mBuilder.setContentIntent(contentIntent);
			}

			if (LogPublisher.showToast)
			{
				this.mBuilder.setSmallIcon((this.moving ? R.drawable.moving : R.drawable.stationary));
				this.mBuilder.setContentTitle(Title);
				this.mBuilder.setContentText(Body);
				this.mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(NotificationInfo));
			}
			else
			{
				this.mBuilder.setSmallIcon(R.drawable.tso_icon_white);
				this.mBuilder.setContentTitle(getString(R.string.app_name));
				this.mBuilder.setContentText(getString(R.string.app_name));
			}

			Registry registry = Registry.GetInstance();
			// mNotification is rebuilt only here; onCreate relies on this to have something to
			// pass to startForeground.
			if (Settings.TrackingOn && registry.coreAppInfo.LOCATION_BACKGROUND_ON)
			{
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				this.mNotification = this.mBuilder.build();

				mNotificationManager.notify(this.iNotificationId, this.mNotification);
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "ShowNotification", false);
		}
	}

	/**
	 * True only while onLocationChanged runs and before its first call; onSensorChanged restarts a
	 * stopped GPS whenever this is false, so after the first fix any accelerometer event can
	 * restart it.
	 */
	private boolean onLocationChangedActive = true;

	/**
	 * Every fix may become the best location and always enters the buffer. Unless cellOnly is set,
	 * the event checks run only once the buffer holds three fixes whose accuracies lie within 50 m
	 * of each other.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		try
		{
			onLocationChangedActive = true;
			if (isBetterLocation(location, LocationService.currentBestLocation))
				SetCurrentBestLocation(location);

			// Fixes that lost in isBetterLocation are buffered too, so the spread test looks at
			// raw readings.
			locations.insert(location);

			if (!this.cellOnly)
			{
				// Right after startGPS replaces the buffer, the first two fixes only fill it.
				if (locations.size() < LOCATION_BUFFER) // Espera a tener suficientes mediciones para que el CircularBuffer
					return;									// pueda funcionar correctamente

				//Calcula el rango de precisión de las últimas posiciones. Si la diferencia es mayor a 50 metros no se considera válido el evento.

				float currentMaxAccuracy = 0, currentMinAccuracy = 9999;
				// Example: buffered accuracies of 8, 12 and 70 m give a spread of 62 > 50, so no
				// checks run, although the fix may already be the best location. The minimum
				// starts at 9999 so the first value replaces it.
				for (int i = 0; i < locations.size(); i++)
				{
					Location accumulationLocation = (Location) locations.get(i);
					if (accumulationLocation != null)
					{
						currentMinAccuracy = Math.min(currentMinAccuracy, accumulationLocation.getAccuracy());
						currentMaxAccuracy = Math.max(currentMaxAccuracy, accumulationLocation.getAccuracy());
					}
				}

				if ((currentMaxAccuracy - currentMinAccuracy) > 50) //La diferencia de precisión entre las posiciones registradas tiene más de 50 metros de variación
				{
					return;
				}
			}

			// Only fixes that pass the filter refresh this timestamp, so a jittery stream counts
			// as silence toward the stop timeout in onSensorChanged.
			lGPSTimestamp = System.currentTimeMillis();

			CheckAllEvents();
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "onLocationChanged");
		}
		finally{
			this.onLocationChangedActive = false;
		}
	}

	private void CheckAllEvents()
	{
		try
		{
			// Motion is checked before speeding and idling, so those two see the updated moving
			// flag; the periodic check runs last, so it measures from any event just saved, since
			// GenerateEvent resets lastReportedEvent.
			if (currentBestLocation != null)
			{
				CheckDateTime();
				CheckMotion();
				CheckSpeeding();
				CheckIdling();
				if (moving)
					CheckTurnByTurn();
				CheckPeriodic();
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckAllEvents");
		}
	}

	/**
	 * Estimates the true time as the fix time plus the monotonic time elapsed since the fix, and
	 * compares it with the device clock. A gap beyond 30 minutes marks the local time invalid
	 * once, notifies the command processor, records a mobile action and starts a sync; returning
	 * within range marks it valid and notifies again.
	 */
	public void CheckDateTime()
	{
		try
		{
			long firedTime = 0;
			long difTime = 0;
			long elapsedMillis = 0;

			if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1 && currentBestLocation != null )
			{
				// Example: a fix stamped 10:00:00 that arrived 5 s ago gives 10:00:05; a device
				// clock at 10:40:05 gives a difTime of 2400000 ms, above the 1800000 ms limit.
				elapsedMillis = Math.abs(SystemClock.elapsedRealtimeNanos() - currentBestLocation.getElapsedRealtimeNanos()) / 1000000;
				firedTime = currentBestLocation.getTime() + elapsedMillis;
				difTime = Math.abs( System.currentTimeMillis() - firedTime );
			}

			// On API levels below 17, or without a best location, difTime stays 0 and the time
			// always counts as valid.
			if(difTime > 1000 * 60 * 30) // 30 minutos
			{
				if ( this.isValidLocalTime )
				{
					this.isValidLocalTime = false;

					Registry registry = Registry.GetInstance();
					if ( registry.coreAppInfo != null
							&& registry.coreAppInfo.CommandProcessor != null)
					{
						registry.coreAppInfo.CommandProcessor.onDateTimeStatusChanged(this.isValidLocalTime);
						daMobileActions dmActions = new daMobileActions();
						beMobileAction action = new beMobileAction();

						action.GUID = registry.GetGUID();
						action.AppID = registry.coreAppInfo.GetApplicationID();
						action.CompanyID = registry.GetAttributeAsInt("CompanyID");
						action.UserID = registry.GetAttributeAsInt("UserID");
						action.ActionID = 10;
						// The JSON is built by concatenation from numbers only: the gap, the
						// device time, the estimated GPS time and the elapsed time, all in
						// milliseconds.
						action.JSONAction = "{ \"DateDiff\": "+ String.valueOf(difTime) +
								", \"CurrentMilis\": "+ String.valueOf( System.currentTimeMillis() ) +
								", \"GpsTimeMS\": "+String.valueOf(firedTime)+
								", \"ElapsedMS\": "+String.valueOf(elapsedMillis)+"  }";
						action.DeviceID = registry.GetDeviceID();

						dmActions.CreateMobileAction(action);
						SyncAgent.GetInstance().SyncNowInThread();
					}
				}
			}
			else
			{
				if ( ! this.isValidLocalTime )
				{
					this.isValidLocalTime = true;

					Registry registry = Registry.GetInstance();
					if ( registry.coreAppInfo != null
							&& registry.coreAppInfo.CommandProcessor != null)
					{
						registry.coreAppInfo.CommandProcessor.onDateTimeStatusChanged(this.isValidLocalTime);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckDateTime", false);
		}
	}

	/**
	 * Works only on fixes that carry a speed. While moving, it adds odometer distance and calls
	 * GenerateStopped once the speed has stayed at or below MoveMinSpeed for StopMinTime ms. While
	 * stopped, it calls GenerateMotion once the speed has stayed above MoveMinSpeed with a GPS fix
	 * for MoveMinTime ms, or sooner when a later reading exceeds 8.9408 m/s.
	 */
	private void CheckMotion()
	{
		try
		{
			if (currentBestLocation.hasSpeed())
			{
				if (moving)
				{
					CalculateOdometerGPS(false);
					// Any faster reading clears stopFrom, so the stop time must be continuous.
					if (currentBestLocation.getSpeed() <= Settings.MoveMinSpeed)
					{
						if (stopFrom == 0)
							stopFrom = System.currentTimeMillis();
						else
						if ((System.currentTimeMillis() - stopFrom) >= Settings.StopMinTime)
							GenerateStopped();
					}
					else
						stopFrom = 0;
				}
				else
				{
					// The first qualifying reading only starts motionFrom, so even a high speed
					// needs a second reading before GenerateMotion fires; losing the GPS fix
					// resets the wait.
					if (currentBestLocation.getSpeed() >  Settings.MoveMinSpeed && gpsSignalStatus == enumGPSSignalStatus.GPS_FIX)
					{
						if (motionFrom == 0)
							motionFrom = System.currentTimeMillis();
						else
						{
							//Si la velocidad es mayor a 8.9408 (20 millas), automaticamente se lanza el evento Moving y se abandona la dinamica del tiempo.
							if ((System.currentTimeMillis() - motionFrom) >= Settings.MoveMinTime || currentBestLocation.getSpeed() > 8.9408 )
								GenerateMotion();
						}
					}
					else
						motionFrom = 0;
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckMotion");
		}
	}

	private void CheckSpeeding()
	{
		try
		{
			if (currentBestLocation.hasSpeed())
			{
				// Edge-triggered: a SpeedLimit of 0 disables the check, and leaving the moving
				// state ends an open speeding period even if the last speed was high.
				if (moving && Settings.SpeedLimit > 0 && currentBestLocation.getSpeed() >= Settings.SpeedLimit)
				{
					if (!speeding)
					{
						speeding = true;
						GenerateEvent(enumGPSEvent.SPEEDING_START, CurrentPOI);
					}
				}
				else
				{
					if (speeding)
					{
						speeding = false;
						GenerateEvent(enumGPSEvent.SPEEDING_END, CurrentPOI);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckSpeeding");
		}
	}

	/**
	 * Closes an open trip with a single TRAVEL_STOP event and always cancels the travel-stop
	 * alarm.
	 */
	public void CheckTravelStop()
	{
		try
		{
			if (traveling)
			{
				GenerateEvent(enumGPSEvent.TRAVEL_STOP, CurrentPOI);
				traveling = false;
			}

			StopTimer_TravelStop();
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckTravelStop");
		}
	}

	/**
	 * Ends idling on motion, or on ignition off when ignition is wired. Starts it after the
	 * vehicle has stood still with ignition on for IdleLimit ms, for example a first call that
	 * sets idlingFrom and a call 300000 ms later with IdleLimit 300000. The start does not need
	 * HasIgnition, and an IdleLimit of 0 disables it.
	 */
	public void CheckIdling()
	{
		try
		{
			if (idling)
			{
				if (moving || (Settings.HasIgnition && !Settings.IgnitionStatusOn))
				{
					idling = false;
					idlingFrom = 0;
					GenerateEvent(enumGPSEvent.IDLING_END, CurrentPOI);
				}
			}
			else
			{
				if ( !moving && Settings.IgnitionStatusOn && Settings.IdleLimit > 0)
				{
					if (idlingFrom == 0)
						idlingFrom = System.currentTimeMillis();
					else if ((System.currentTimeMillis() - idlingFrom) >= Settings.IdleLimit)
					{
						if (!idling)
						{
							idling = true;
							idlingFrom = 0;
							GenerateEvent(enumGPSEvent.IDLING_START, CurrentPOI);
						}
					}
				}
			}

			// Every call cancels the pending idle alarm, whatever the outcome.
			StopTimer_Idling();
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckIdling");
		}
	}

	/**
	 * Compares bearings at least FrecuencyTurnByTurn ms apart and emits TURNBYTURN when they
	 * differ by TurnByTurnDegrees or more; after a gap of two minutes or more, it takes a new
	 * baseline instead of comparing. Both settings must be positive and the fix must have a
	 * bearing.
	 */
	private void CheckTurnByTurn()
	{
		try
		{
			if (currentBestLocation.hasBearing() && Settings.FrecuencyTurnByTurn > 0 && Settings.TurnByTurnDegrees > 0 )
			{
				if (lastHeadingDate == 0)
				{
					lastHeading = currentBestLocation.getBearing();
					lastHeadingDate = System.currentTimeMillis();
				}
				else
				{
					long difference = System.currentTimeMillis() - lastHeadingDate;
					if (difference >= (60 * 1000 * 2)) //Si es 2 minutos la diferencia ... Resetea el valor de bearing
                    {
                        lastHeading = currentBestLocation.getBearing();
                        lastHeadingDate = System.currentTimeMillis();
                    }
                    else if (difference >= Settings.FrecuencyTurnByTurn)
                    {
                        float newHeading = currentBestLocation.getBearing();
                        if (Math.abs(lastHeading - newHeading) >= Settings.TurnByTurnDegrees)
                        {
                            //Caso especial cuando el rumbo cruza los 360 grados
                            if (Math.max(lastHeading, newHeading) >= (360 - Settings.TurnByTurnDegrees) && Math.min(lastHeading, newHeading) <= Settings.TurnByTurnDegrees)
                            {
                                // Wrap example with 30°: last 350, new 10 gives a raw 340 but 360
                                // - 340 = 20 < 30, so no event; with 15°, 20 ≥ 15 emits one.
                                if ((360 - Math.abs(lastHeading - newHeading)) >= Settings.TurnByTurnDegrees)
                                    GenerateEvent(enumGPSEvent.TURNBYTURN, CurrentPOI);
                            }
                            else
                                GenerateEvent(enumGPSEvent.TURNBYTURN, CurrentPOI);
                        }

                        // The baseline moves after every comparison, event or not, so turns are
                        // measured between samples, not accumulated.
                        lastHeading = newHeading;
                        lastHeadingDate = System.currentTimeMillis();
                    }
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckTurnByTurn");
		}
    }

    /**
     * Reports at a fixed rate measured from the last saved event: MOVING every FrecuencyMoving ms
     * while driving above MoveMinSpeed, or HEARTBEAT every FrecuencyStop ms while stopped, which
     * also re-arms the heartbeat alarm. The first call only seeds the clock.
     */
    public void CheckPeriodic()
    {
		try
		{
			if (lastReportedEvent == 0)
				lastReportedEvent = System.currentTimeMillis();
			else
			{
				long difference = (System.currentTimeMillis() - this.lastReportedEvent);

				if (moving)
				{
					if ((difference >= Settings.FrecuencyMoving) && currentBestLocation.hasSpeed() && currentBestLocation.getSpeed() > Settings.MoveMinSpeed)
						GenerateEvent(enumGPSEvent.MOVING, CurrentPOI);
				}
				else if (difference >= Settings.FrecuencyStop)
				{
					GenerateEvent(enumGPSEvent.HEARTBEAT, CurrentPOI);
					StartTimer_HeartBeat();
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckPeriodic");
		}
	}
	// </editor-fold>

	//<editor-fold desc="GPS SIGNAL [CheckGPSLost, CheckGPSFound, CheckAfterGPSLostOrInactivity]">
	public void CheckGPSLost()
	{
		// Fires onGpsSignalLost only when the status listener is active, the current status is
		// GPS_FIX and fewer than 5 satellites have been in fix for GpsSignalLostTimeOut ms.
		// Because onSensorChanged calls it, it runs only when accelerometer events arrive.
		try
		{
			if (this.gpsStatusStarted && this.gpsNotFixFrom != 0 && this.gpsSignalStatus == enumGPSSignalStatus.GPS_FIX
					&& (System.currentTimeMillis() - this.gpsNotFixFrom) >= Settings.GpsSignalLostTimeOut)
			{
				onGpsSignalLost();
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckGPSLost", false);
		}
	}

	public void CheckGPSFound()
	{
		try
		{
			// The mirror check: 5 or more satellites in fix for GpsSignalFoundTimeOut ms, while
			// the status is anything but GPS_FIX, including UNDEFINED at start-up.
			if (this.gpsFixFrom != 0 && this.gpsSignalStatus != enumGPSSignalStatus.GPS_FIX
					&& (System.currentTimeMillis() - this.gpsFixFrom) >= Settings.GpsSignalFoundTimeOut)
			{
				onGpsSignalFound();
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckGPSFound", false);
		}
	}

	public void CheckAfterGPSLostOrInactivity()
	{
		try
		{
			if (this.gpsSignalLostFrom != 0)
			{
				// After the signal has been lost for StoppedAfterLostSignalTime ms, an ongoing
				// trip is ended and the status listener removed; gpsSignalLostFrom is not cleared,
				// so this branch runs again on later sensor events, but GenerateStopped runs only
				// while moving.
				if (this.gpsSignalStatus == enumGPSSignalStatus.GPS_LOST && (System.currentTimeMillis() - this.gpsSignalLostFrom) >= Settings.StoppedAfterLostSignalTime)
				{
					if (this.moving)
						GenerateStopped();

					if (locationManager != null)
						locationManager.removeGpsStatusListener(this);

					gpsStatusStarted = false;
				}
			}
			//Borra el listener del gps para consumir menos bateria
			else if (this.gpsStatusStarted && this.lastGpsStoppedFrom > 0 && (System.currentTimeMillis() - this.lastGpsStoppedFrom) > (Settings.MoveMinTime + Settings.GPSTimeout + Settings.StoppedAfterLostSignalTime))
			{
				// With the GPS stopped longer than MoveMinTime + GPSTimeout +
				// StoppedAfterLostSignalTime, the satellite listener is dropped too; startGPS adds
				// it back.
				if (locationManager != null)
					locationManager.removeGpsStatusListener(this);

				gpsStatusStarted = false;
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckAfterGPSLostOrInactivity", false);
		}
	}
	// </editor-fold>

	//<editor-fold desc="ODOMETER (CalculateOdometerGPS, UpdateOdometer)">
	private void CalculateOdometerGPS(boolean forceUpdate)
	{
		// Distance is added only at fixes with a bearing: the first call sets the anchor, a forced
		// call (from GenerateEvent) always measures, and otherwise it measures only when the
		// bearing changed by 5° or more, so a straight road is measured as one chord between
		// turns.
		try
		{
			if (currentBestLocation != null && currentBestLocation.hasBearing())
			{
				if (odometerLastLocation == null)
					this.odometerLastLocation = currentBestLocation;
				else
				{
					if (forceUpdate)
					{
						this.UpdateOdometer();
					}
					else
					{
						float newBearing = currentBestLocation.getBearing(), prevBearing = odometerLastLocation.getBearing();
						if (Math.abs(prevBearing - newBearing) >= 5)
						{
							//Si el viejo es 358 y el nuevo 3 ...La diferencia me da 355 pero realmente son 5 de diferencia
							//Esto ayuda a validar cuando da la vuelta
							if (prevBearing >= 355 && newBearing <= 5)
							{
								// Wrap example: prev 358, new 3 gives a raw 355 ≥ 5; (360 + 3) -
								// 358 = 5 ≥ 5, so the odometer updates. prev 350, new 3 is not a
								// wrap case and updates directly.
								if (((360 + newBearing) - prevBearing) >= 5) //Por lo menos 5 grados de diferencia
								{
									//Tengo que actualizar mi última posición y mi nuevo odometro
									this.UpdateOdometer();
								}
							}
							else
							{
								this.UpdateOdometer();
							}
						}
					}

				}
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CalculateOdometerGPS", false);
		}
	}

	private void UpdateOdometer()
	{
		try
		{
			// The same fix is never counted twice: equal fix times skip the update and leave the
			// anchor in place.
			if (odometerLastLocation.getTime() != currentBestLocation.getTime())
			{
				//Actualizo el odometer y la última Location
				double meters = Utilities.getDistanceFromLatLonInMeters(odometerLastLocation.getLatitude(),
						odometerLastLocation.getLongitude(),
						currentBestLocation.getLatitude(),
						currentBestLocation.getLongitude());

				odometerGPS += meters;
				this.odometerLastLocation = currentBestLocation;
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "UpdateOdometer", false);
		}
	}
	// </editor-fold>

	// <editor-fold desc="TIMERS (Start y Stop)">
	private void StartTimer_GpsTimeOut()
	{
		// Alarm helpers schedule an RTC_WAKEUP broadcast to MainReceiver and ignore all errors;
		// this one fires MoveMinTime + GPSTimeout ms from now.
		try
		{
			AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			if (pi_GpsTimeOut != null)
			{
				manager.cancel(pi_GpsTimeOut);
				pi_GpsTimeOut = null;
			}

			Intent serviceIntent = new Intent(this, MainReceiver.class);
			serviceIntent.putExtra("Type", "GPS_TIMEOUT");
			// The intents differ only in the "Type" extra, which Intent.filterEquals ignores, so
			// the distinct request codes are what keep each alarm's PendingIntent separate.
			pi_GpsTimeOut = PendingIntent.getBroadcast(this, enumRequestCode.ALARM_GPSTIMEOUT.getValue(), serviceIntent, 0);
			manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Settings.MoveMinTime + Settings.GPSTimeout, pi_GpsTimeOut);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Schedules a GPS_WAKEUP broadcast FrecuencyPowerSaving ms from now; sleep calls it when the
	 * GPS provider is disabled.
	 */
	private void StartTimer_GpsWakeUp()
	{
		try
		{
			AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

			Intent serviceIntent = new Intent(this, MainReceiver.class);
			serviceIntent.putExtra("Type", "GPS_WAKEUP");
			// Without a cancel first: with flags 0, getBroadcast returns the existing matching
			// PendingIntent, and AlarmManager.set with it replaces the earlier alarm.
			pi_GPSWakeUp = PendingIntent.getBroadcast(this, enumRequestCode.ALARM_GPSWAKEUP.getValue(), serviceIntent, 0);
			manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Settings.FrecuencyPowerSaving, pi_GPSWakeUp);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Fires TravelStopMinTime ms after the vehicle stops, replacing any pending travel-stop alarm.
	 */
	public void StartTimer_TravelStop()
	{
		try
		{
			AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			if (pi_TravelStop != null)
			{
				am.cancel(pi_TravelStop);
				pi_TravelStop = null;
			}

			Intent serviceIntent = new Intent(this, MainReceiver.class);
			serviceIntent.putExtra("Type", "TRAVELSTOP");
			pi_TravelStop = PendingIntent.getBroadcast(this, enumRequestCode.ALARM_TRAVELSTOP.getValue(), serviceIntent, 0);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Settings.TravelStopMinTime, pi_TravelStop);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Only with wired ignition switched on; otherwise any existing idle alarm is left as it is.
	 */
	public void StartTimer_Idling()
	{
		try
		{
			if (Settings.HasIgnition && Settings.IgnitionStatusOn)
			{
				AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				if (pi_Idling != null)
				{
					manager.cancel(pi_Idling);
					pi_Idling = null;
				}
				Intent serviceIntent = new Intent(this, MainReceiver.class);
				serviceIntent.putExtra("Type", "IDLING");
				pi_Idling = PendingIntent.getBroadcast(this, enumRequestCode.ALARM_IDLING.getValue(), serviceIntent, 0);
				manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Settings.IdleLimit, pi_Idling);
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Only when ignition is not wired or is off, so heartbeats never run alongside the idle alarm
	 * while ignition is on.
	 */
	public void StartTimer_HeartBeat() {
		try
		{
			if (!Settings.HasIgnition || !Settings.IgnitionStatusOn)
			{
				AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				Intent serviceIntent = new Intent(this, MainReceiver.class);
				serviceIntent.putExtra("Type", "HEARTBEAT");

				if (pi_HeartBeat != null)
				{
					manager.cancel(pi_HeartBeat);
					pi_HeartBeat = null;
				}

				pi_HeartBeat = PendingIntent.getBroadcast(this, enumRequestCode.ALARM_HEARTBEAT.getValue(), serviceIntent, 0);
				manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Settings.FrecuencyStop, pi_HeartBeat);
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * The delay comes from CheckPOIs, so POI monitoring reschedules itself at the rate it returns.
	 */
	private void StartTimer_POIsMonitor(long Frecuency)
	{
		try
		{
			AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			if (pi_POIsMonitor != null)
			{
				manager.cancel(pi_POIsMonitor);
				pi_POIsMonitor = null;
			}

			Intent serviceIntent = new Intent(this, MainReceiver.class);
			serviceIntent.putExtra("Type", "POIs_MONITORING");
			pi_POIsMonitor = PendingIntent.getBroadcast(this, enumRequestCode.ALARM_POISMONITOR.getValue(), serviceIntent, 0);
			manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Frecuency, pi_POIsMonitor);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * The Stop helpers cancel only what they scheduled themselves; a null field means there is
	 * nothing to cancel.
	 */
	private void StopTimer_TravelStop()
	{
		try
		{
			if (pi_TravelStop != null)
			{
				AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				am.cancel(pi_TravelStop);
				pi_TravelStop = null;
			}
		}
		catch (Exception ex)
		{
		}
	}

	private void StopTimer_GpsTimeOut()
	{
		try
		{
			if (pi_GpsTimeOut != null)
			{
				AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				mgr.cancel(pi_GpsTimeOut);
				pi_GpsTimeOut = null;
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void StopTimer_Idling()
	{
		try
		{
			if (pi_Idling != null)
			{
				AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				am.cancel(pi_Idling);
				pi_Idling = null;
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void StopTimer_HeartBeat()
	{
		try
		{
			if (pi_HeartBeat != null)
			{
				AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				am.cancel(pi_HeartBeat);
				pi_HeartBeat = null;
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void StopTimer_POIsMonitor()
	{
		try
		{
			if (pi_POIsMonitor != null)
			{
				AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				am.cancel(pi_POIsMonitor);
				pi_POIsMonitor = null;
			}
		}
		catch (Exception ex)
		{
		}
	}
	// </editor-fold>

	// <editor-fold desc="POINTS OF INTEREST REALTIME (CheckPOIs)">
	public void CheckPOIs()
	{
		// Asks brGPS for the POIs to evaluate and the delay before the next check. It saves
		// POI_OUT and POI_IN events, stores a copy of the nearest non-exit POI as CurrentPOI and
		// reschedules itself; without a location it retries after 5000 ms.
		try
		{
			if (currentBestLocation != null)
			{
				brGPS GPS = new brGPS();
				ArrayList<bePOI> pois = new ArrayList<bePOI>();

				long ResponseTime = GPS.GetPOIsToCalculate(false, pois);
				bePOI CurrentPOI = null;
				for (bePOI poi : pois)
				{
					// The local CurrentPOI shadows the field until the loop ends, so events in the
					// loop carry their own POI, and the strict < keeps the first of equally near
					// POIs.
					if (poi.Event == bePOI.enumPOIEvent.OUT)
						GenerateEvent(enumGPSEvent.POI_OUT, poi);
					else
					{
						//Obtengo el POI mas cercano
						if (CurrentPOI == null || poi.RealDistance < CurrentPOI.RealDistance)
							CurrentPOI = poi.Copy();

						if (poi.Event == bePOI.enumPOIEvent.IN)
							GenerateEvent(enumGPSEvent.POI_IN, poi);
					}
				}

				this.CurrentPOI = CurrentPOI;
				// A negative response time falls back to the moving report frequency.
				if (ResponseTime < 0)
					StartTimer_POIsMonitor(Settings.FrecuencyMoving);
				else
					StartTimer_POIsMonitor(ResponseTime);
			}
			else
				StartTimer_POIsMonitor(5000);
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CheckPOIs", false);
		}
	}

	// </editor-fold>

	// <editor-fold desc="EVENTS (GenerateStopped, GenerateMotion, GenerateEvent)">
	public void GenerateEvent(enumGPSEvent e, bePOI poi)
	{
		// Saves one event: consecutive duplicates of GPS_PROV_ENABLED or GPS_PROV_DISABLED are
		// dropped, while every other event is saved even if repeated. The periodic clock is reset
		// and the odometer is forced up to the current fix before saveLocation writes it.
		try
		{
			//Evita que se grabe GPSProv Disabled/Enabled 2 veces de forma seguida
			if (e == enumGPSEvent.GPS_PROV_ENABLED && this.lastGPSEvent == enumGPSEvent.GPS_PROV_ENABLED)
				return;
			else if (e == enumGPSEvent.GPS_PROV_DISABLED && this.lastGPSEvent == enumGPSEvent.GPS_PROV_DISABLED)
				return;

			// Must be set before saveLocation, which reads lastGPSEvent for the event code and the
			// MPC suffix.
			this.lastGPSEvent = e;
			this.lastReportedEvent = System.currentTimeMillis();
			this.CalculateOdometerGPS(true);

			this.saveLocation(poi);
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "GenerateEvent", false);
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		try
		{
			// Location providers are only re-requested while the GPS is meant to be running.
			if (!gpsStarted) return;

			// Losing the network provider re-requests GPS updates at 1000 ms and 0 m; a repeated
			// request with the same listener replaces the earlier one rather than adding to it.
			if (LocationManager.NETWORK_PROVIDER.equals(provider) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				//SOLO SI EL GPS SE ENCUENTRA HABILITADO SE INTENTA NUEVAMENTE
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "onProviderDisabled");
		}
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		try
		{
			if (!gpsStarted) return;

			if (LocationManager.GPS_PROVIDER.equals(provider))
			{
				// When GPS is switched back on in settings, updates resume; startGPS keeps
				// gpsStarted true even when the provider was off, which allows this path.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "onProviderEnabled");
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	/**
	 * Observer for the "enable_ignition" system setting, registered in onCreate and removed in
	 * onDestroy.
	 */
	public class SettingsContentObserver extends ContentObserver
	{
		public SettingsContentObserver(Handler handler)
		{
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications()
		{
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);

			try
			{
				MicronetHardware hw = MicronetHardware.getInstance();

				// Re-reads the wiring flag on every change; with ignition wired, input 0 is read
				// and passed on, and onIgnitionChanged ignores it when the state is unchanged.
				Settings.HasIgnition = android.provider.Settings.System.getString(getContentResolver(), "enable_ignition").equalsIgnoreCase("1");

				if (Settings.HasIgnition)
				{
					boolean ignitionOn = hw.GetInputState(0) == 1;
					LocationService.GetInstance().onIgnitionChanged(ignitionOn);
				}
			}
			catch (Exception ex)
			{
                ExceptionManager.Publish(ex, getClass().getSimpleName(), "SettingsContentObserver.onChange");
			}
		}
	}

	/**
	 * Accelerometer events act as this service's clock. They start a stopped GPS on strong motion,
	 * stop a running GPS after GPSTimeout + MoveMinTime ms without an accepted fix, and run the
	 * signal lost/found/inactivity checks. Magnetic-field events prompt an ignition re-read.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		try
		{
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				double x = event.values[0], y = event.values[1], z =  event.values[2];
				double value = Math.abs(Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2)) - calibration);
				
				// Deviation from gravity in thousandths of g: at rest this is about 0; a magnitude
				// of 11.28 m/s² gives (11.28 - 9.80665) / 9.80665 × 1000 ≈ 150.
				double diferencia = ((value/calibration) * 1000);

				//Si el GPS esta apagado lo intento encender
				if (!gpsStarted)
				{
                    if ((diferencia > 150) || !this.onLocationChangedActive )  // También se revisa si el evento de la posicion se disparó
                        startGPS();
				}
				else
				{
					CheckAcceleration(diferencia);

					//Si el gps tiene mucho tiempo sin enviar una ubicacion se apaga
					if ((lGPSTimestamp > 0) && (System.currentTimeMillis() - lGPSTimestamp) > (Settings.GPSTimeout + Settings.MoveMinTime))
						stopGPS();
				}

				CheckGPSLost();
				CheckGPSFound();
				CheckAfterGPSLostOrInactivity();

			}else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED)
			{
				// Shows a toast on every event of this sensor with the first value truncated to an
				// int.
				Registry.GetInstance().ShowToast("MH Sensor Value: " + String.valueOf((int)event.values[0]), Toast.LENGTH_LONG);

				if (Settings.HasIgnition)
				{
					MicronetHardware hw = MicronetHardware.getInstance();
					boolean ignitionOn = (hw.GetInputState(0) == 1);
					LocationService.GetInstance().onIgnitionChanged(ignitionOn);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, this.getClass().getSimpleName(), "onSensorChanged");
		}
	}

	private void CheckAcceleration(double diference)
	{
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	// </editor-fold>

	// <editor-fold desc="GPS (startGPS, stopGPS, GenerateStopped, GenerateMotion, saveLocation, sleep)">
	public void startGPS()
	{
		// Marks the GPS as started, requests GPS updates every 1000 ms when the provider is on,
		// adds the satellite listener once and arms the timeout. With the provider on, it holds
		// the GPS wake lock, resets the fix buffer and reconnects the vehicle reader; with it off,
		// it calls sleep and releases the lock.
		try
		{
			lGPSTimestamp = 0; //Inicializo el timestamp
			lastGpsStoppedFrom = 0;
			gpsStarted = true;
			boolean gpsProviderEnabled = false;

			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				gpsProviderEnabled = true;
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			}

			// The debounce timers are reset only when the listener is added again, so timers
			// survive repeated starts.
			if (!gpsStatusStarted)
			{
				this.gpsFixFrom = this.gpsNotFixFrom = this.gpsSignalLostFrom = 0;
				locationManager.addGpsStatusListener(this);
				gpsStatusStarted = true;
			}

			StartTimer_GpsTimeOut();

			if (gpsProviderEnabled)
			{
				//Mantiene el WakeLock del GPS para evitar que se apague y pare el tracking en reposo
				Registry.GetInstance().WakeLockGPS(true);
				// A fresh buffer means three new fixes are needed before onLocationChanged checks
				// events again.
				locations = new CircularBuffer(LOCATION_BUFFER); // Buffer de las 3 ultimas posiciones registradas

				// The reader is reconnected only when one is configured and its status is neither
				// UP nor CONNECTING, so a connection in progress is not restarted.
				ECMService ecmService = ECMService.GetInstance();
				if (ecmService != null)
				{
					if ( ecmService.readerInfo != null )
					{
						VehicleInfo.enumConnectivityStatus ECMConnectionStatus = ECMService.currentVehicleInfo.getConnectivityStatus();
						if (ECMConnectionStatus != VehicleInfo.enumConnectivityStatus.UP && ECMConnectionStatus != VehicleInfo.enumConnectivityStatus.CONNECTING)
							ecmService.ConnectToDevice(); // CONECTANDOME AL LECTOR (async)
					}
				}
			}
			else
			{
				// sleep stops the service when tracking is off, or schedules a GPS wake-up;
				// gpsStarted stays true in either case.
				sleep();
				Registry.GetInstance().WakeLockGPS(false);
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "startGPS");
		}
		finally
		{
			// Runs even after an exception, so the stop timeout in onSensorChanged counts from
			// this start.
			lGPSTimestamp = System.currentTimeMillis(); // Reinicio el current timestamp
		}
	}

	public void onGpsTimeOut()
	{
		try
		{
			stopGPS();
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "onGpsTimeOut");
		}
	}

	public void onGpsSignalLost()
	{
		// Ends a fix period: clears the fix timer and starts the lost-signal clock that
		// CheckAfterGPSLostOrInactivity measures from.
		try
		{
			this.gpsFixFrom = 0;
			this.gpsSignalLostFrom = System.currentTimeMillis();

			// No broadcast when leaving UNDEFINED; GPS_LOST is saved unless the last event was
			// TRAVEL_STOP, so a parked vehicle losing the signal adds no event.
			if (this.gpsSignalStatus != enumGPSSignalStatus.UNDEFINED)
			{
				this.broadcastGpsStatus.putExtra("SignalLost", true);
				sendBroadcast(this.broadcastGpsStatus);
			}

			this.gpsSignalStatus = enumGPSSignalStatus.GPS_LOST;

			if (this.lastGPSEvent != enumGPSEvent.TRAVEL_STOP)
				GenerateEvent(enumGPSEvent.GPS_LOST, CurrentPOI);

			ShowNotification();
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "onGpsSignalLost");
		}
	}

	public void onGpsSignalFound()
	{
		try
		{
			// Clears both loss timers, broadcasts SignalLost=false only when coming from GPS_LOST,
			// and restarts the GPS if the vehicle is moving while it is stopped.
			this.gpsNotFixFrom = 0;
			this.gpsSignalLostFrom = 0;

			if (this.gpsSignalStatus == enumGPSSignalStatus.GPS_LOST)
			{
				this.broadcastGpsStatus.putExtra("SignalLost", false);
				sendBroadcast(this.broadcastGpsStatus);
			}

			this.gpsSignalStatus = enumGPSSignalStatus.GPS_FIX;

			if (!this.gpsStarted && moving)
			{
				startGPS();
			}

			ShowNotification();
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "onGpsSignalFound");
		}
	}

	public void GenerateStopped()
	{
		// Ends the moving state. It arms the travel-stop, GPS-timeout and idle alarms, stops POI
		// monitoring, records the stop location and announces the change by broadcast and to the
		// command processor. No event is saved here; TRAVEL_STOP comes later from CheckTravelStop
		// or an ignition-off.
		try
		{
			this.moving = false;
			stopFrom = motionFrom = 0;

			StartTimer_TravelStop();
			StartTimer_GpsTimeOut();
			StartTimer_Idling();

			StopTimer_POIsMonitor();

			this.lastStopLocation = currentBestLocation;

			this.broadcastIntentMoving.putExtra("fromemc", false);
			this.broadcastIntentMoving.putExtra("isMoving", false);
			this.sendBroadcast(this.broadcastIntentMoving);

			Registry registry = Registry.GetInstance();
			if ( registry.coreAppInfo != null
					&& registry.coreAppInfo.CommandProcessor != null)
				registry.coreAppInfo.CommandProcessor.onVehicleMotionChanged(false, false);

			if (LogPublisher.showToast)
				ECMService.GetInstance().writeFile(";Stopped;" + currentBestLocation.getSpeed(), "GPSMoving.txt", false, false);
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "GenerateStopped");
		}
	}

	public void GenerateMotion()
	{
		// A detected motion counts as proof of a fix, so GPS_LOST is cleared first. A pending
		// passenger count is saved before TRAVEL_START, keeping that order in Tracker.
		// TRAVEL_START is saved once per trip, the stop-related alarms are cancelled and POI
		// monitoring starts.
		try
		{
			if (this.gpsSignalStatus == enumGPSSignalStatus.GPS_LOST)
			{
				onGpsSignalFound();
			}

			this.moving = true;
			stopFrom = motionFrom = idlingFrom = 0;

			if (pi_mpc != null)
			{
				StopTimer_MPC();
				GenerateEvent(enumGPSEvent.MANUAL_PASSENGER_COUNTER, CurrentPOI);
			}

			if (!traveling)
			{
				GenerateEvent(enumGPSEvent.TRAVEL_START, CurrentPOI);
				traveling = true;
			}

			StopTimer_TravelStop();
			StopTimer_GpsTimeOut();
			StopTimer_Idling();
			StopTimer_HeartBeat();
			CheckPOIs();

			this.broadcastIntentMoving.putExtra("fromemc", false);
			this.broadcastIntentMoving.putExtra("isMoving", true);
			this.sendBroadcast(this.broadcastIntentMoving);

			Registry registry = Registry.GetInstance();
			if ( registry.coreAppInfo != null
					&& registry.coreAppInfo.CommandProcessor != null)
				registry.coreAppInfo.CommandProcessor.onVehicleMotionChanged(true, false);

			if (LogPublisher.showToast)
				ECMService.GetInstance().writeFile(";Moving;" + currentBestLocation.getSpeed(), "GPSMoving.txt", false, false);
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "GenerateMotion");
		}
	}

	public void stopGPS()
	{
		// Stops location updates and releases the wake lock but keeps the satellite listener; the
		// finally block always marks the GPS stopped and records the stop time used by
		// CheckAfterGPSLostOrInactivity.
		try
		{
			StopTimer_GpsTimeOut();
			Registry.GetInstance().WakeLockGPS(false);
			if (locationManager != null)
				locationManager.removeUpdates(this);
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "stopGPS");
		}
		finally
		{
			gpsStarted = false;
			this.lastGpsStoppedFrom = System.currentTimeMillis();
			ShowNotification();
		}
	}

	//Detiene el servicio si el tracking está apagado, si no programa un wakeUp del GPS
	public void sleep()
	{
		// With tracking off, the service stops and no wake-up is scheduled.
		try
		{
			if (!Settings.TrackingOn)
			{
				stopSelf();
				return;
			}

			StartTimer_GpsWakeUp();
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "sleep");
		}
	}

	/**
	 * Saves the current odometer, then either only notes the position (TrackingSave off, except
	 * for LOGIN and LOGOUT) or builds the message, inserts a Tracker row and starts a UDP sync. It
	 * always broadcasts a JSON summary. It returns true only after a successful insert; exceptions
	 * other than SQLiteException propagate to the caller.
	 */
	protected boolean saveLocation(bePOI poi) throws SQLException, Exception
	{
		ConnectionManager conn = null;
		boolean saved = false;

		try
		{
			String providerCode = "0", eventId, Message;
			float speed = 0;
			float accuracy = 0;
			float heading = 0;
			double lat = 0.0;
			double lon = 0.0;
			double alt = 0.0;
			double minutesSinceBest = 0;
			long dateInLong = 0;

			//Se encarga de colocar el odometer Actual.
			this.SaveOdometer(odometerGPS, false);

			Registry registry = Registry.GetInstance();
			String DeviceID = registry.GetAttributeAsString("DeviceID"); //El ID central del device
			String sDeviceSerialNumber = registry.GetSerialNumber();

			if (!Settings.TrackingSave && lastGPSEvent != enumGPSEvent.LOGIN && lastGPSEvent != enumGPSEvent.LOGOUT)
			{
				//Sin guardar la posición, solo se notifica la ubicación actual
				if (LocationService.currentBestLocation != null)
				{
					lat = LocationService.currentBestLocation.getLatitude();
					lon = LocationService.currentBestLocation.getLongitude();
				}
			}
			else
			{
			//<editor-fold desc="INSERTA LA POSICION EN LA TABLA TRACKER AND THE UDP EVENT">
				String gpsEventCode = enumGPSEvent.GetEventCode(lastGPSEvent.eventID);
				// Both codes come from lastGPSEvent, so a null lastGPSEvent would fail here.
				eventId = lastGPSEvent.getEventID_AsString();
				ContentValues values = new ContentValues();

				//SI ES APAGADO DE ENCENDIDO LE PROPORCIONO DIRECTAMENTE LA INFORMACIÓN DE IGNICIÓN APAGADO PREVIO A ESTE ESTADO.
				if (proximityLocation != null && !( proximityLocation.getLatitude() == 0 ) && (lastGPSEvent == enumGPSEvent.IGNITION_ON || lastGPSEvent == enumGPSEvent.IGNITION_OFF) )
				{
					// IGNITION_ON and IGNITION_OFF use the location found for the transition time,
					// provided its latitude is not 0; the field is cleared, so it is used for one
					// event only, and the provider code stays "0".
					lat = proximityLocation.getLatitude();
					lon = proximityLocation.getLongitude();
					alt = proximityLocation.getAltitude();
					speed = proximityLocation.getSpeed();
					heading = proximityLocation.getBearing();
					accuracy = proximityLocation.getAccuracy();
					dateInLong = proximityLocation.getTime();
					proximityLocation = null;
				}
				else if (LocationService.currentBestLocation == null)
				{
					// Without any location, the row carries zero coordinates and the current time.
					dateInLong = System.currentTimeMillis();
				}
				else
				{
					Location LastLocation = LocationService.currentBestLocation;
					// The provider is lowercased before matching: "gps" becomes 0, "fused" becomes
					// 2 and any other, such as "network", becomes 1.
					String Provider = LastLocation.getProvider().toLowerCase();
					switch (Provider) {
						case LocationManager.GPS_PROVIDER:
							providerCode = "0";
							break;
						case LocationManager.FUSED_PROVIDER:
							providerCode = "2";
							break;
						default:
							providerCode = "1";
							break;
					}

					lat = LastLocation.getLatitude();
					lon = LastLocation.getLongitude();

					if (LastLocation.hasAltitude())
						alt = LastLocation.getAltitude();

					if (LastLocation.hasSpeed())
						speed = LastLocation.getSpeed();

					if (LastLocation.hasBearing())
						heading = LastLocation.getBearing();

					if (LastLocation.hasAccuracy())
						accuracy = LastLocation.getAccuracy();

					dateInLong = LastLocation.getTime();
                    // Integer division on a long truncates: 150000 ms gives 2 minutes, not 2.5.
                    minutesSinceBest = (System.currentTimeMillis() - currentBestLocationTime) / 1000 / 60;

					//Corrige la fecha de la localizacion con el tiempo transcurrido desde que se obtuvo
					if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1 && currentBestLocation != null)
					{
						// As in CheckDateTime, the fix time is moved forward by the monotonic time
						// elapsed since the fix.
						long elapsedMillis = Math.abs(SystemClock.elapsedRealtimeNanos() - LastLocation.getElapsedRealtimeNanos()) / 1000000;
						dateInLong = LastLocation.getTime() + elapsedMillis;
					}
				}

				Utilities utilities = new Utilities();
				// Fields are in a fixed comma-separated order. Every decimal comma is replaced by
				// a dot, for example latitude 19.4326 becomes "19.43260000". The time is given in
				// whole seconds, and "[MESSAGEID]" is written as literal text.
				Message = "46" +	",";					//Versión del Tracker
				Message += sDeviceSerialNumber + "," ;	//Identificador del Aparato -- SERIAL DEL DEVICE
				Message += DeviceID + "," ;				//Identificador Central del device
				Message += gpsEventCode + "," ;			//Motivo del Reporte
				Message += String.format("%.8f",lat).replace(",", ".") + "," ;
				Message += String.format("%.8f",lon).replace(",", ".") + "," ;
				Message += String.format("%.2f", alt).replace(",", ".") + "," ;
				Message += providerCode + ",";			//GPS:0, Red:1, Fused:2
				Message += String.format("%.0f", accuracy).replace(",", ".") + ",";
				Message += String.valueOf(dateInLong / 1000) + ",";
				Message += String.format("%.2f", speed).replace(",", ".") + ",";
				Message += String.format("%.0f", heading).replace(",", ".") + ",";
				Message += (Settings.IgnitionStatusOn ? "1" : "0") + ",";
				// The POI field is "Entity|EntityID", or empty when there is no POI.
				Message += (poi == null ? "" : String.valueOf(poi.Entity) + "|" + String.valueOf(poi.EntityID)) + ",";
				Message += String.format("%.2f", odometerGPS).replace(",", ".") + ",";
				Message += String.valueOf(utilities.GetBatteryLevel(registry)) + ",";
				Message += "[MESSAGEID],";
				Message += String.format("%.0f", minutesSinceBest) + ",";
				Message += String.valueOf(SatellitesInFix);
				// Non-MPC events end with a comma, so the MPC slot is an empty field, for example
				// "...,7,,0"; MPC events fill it as
				// "MPC:passengers;boardings;alightings;cycles;routeId".
				if (this.lastGPSEvent != enumGPSEvent.MANUAL_PASSENGER_COUNTER)
					Message = Message + ",";
				else
				{
					//Esto se agrega al final porque depende cuanto va cambiando...Es algo que no se almacenara en tracker, solamente lo enviamos
					int RouteID = registry.GetAttributeAsInt("RouteID");
					Message = Message + ",MPC:" + this.passengers + ";" + this.boardings + ";" + this.alightings + ";" + this.mpcCycles + ";" + RouteID;
				}

				// The vehicle data block follows the marker field 51 and is added only when the
				// reader's connectivity status is defined; otherwise a single 0 field is added.
				if ( ECMService.currentVehicleInfo.getConnectivityStatus() != VehicleInfo.enumConnectivityStatus.UNDEFINED )
				{
					Message += ",51,";
					Message += ECMService.currentVehicleInfo.getBusStatus().toString() + ",";
					Message += String.format("%.2f", ECMService.currentVehicleInfo.getOdometer()).replace(",", ".") + ","; //ECMOdometer
					Message += String.format("%.2f", ECMService.currentVehicleInfo.getEngineCoolantTemp()).replace(",", ".") + ","; //EngineCoolant
					Message += String.format("%.2f", ECMService.currentVehicleInfo.getSpeed()).replace(",", ".") + ",";
					Message += String.format("%.2f", ECMService.currentVehicleInfo.getRpm()).replace(",", ".") + ",";
					Message += String.format("%.2f", ECMService.currentVehicleInfo.getDerivedOdometer()).replace(",", ".") + ",";
					Message += String.format("%.2f", ECMService.currentVehicleInfo.getFuelLevel()).replace(",", ".") + ",";
					Message += String.format("%.2f", ECMService.currentVehicleInfo.getTotalFuel()).replace(",", ".") + ",";
					Message += String.format("%.2f", ECMService.currentVehicleInfo.getEngineHours()).replace(",", ".");
				}
				else
				{
					Message += ",0";
				}

				values.put("EventID", eventId);
				values.put("Speed", speed);
				values.put("Heading", heading);
				values.put("Latitude", lat);
				values.put("Longitude", lon);
				values.put("Accuracy", accuracy);
				values.put("Provider", providerCode);
				values.put("EventDate", dateInLong);
				values.put("Message", Message);
				values.put("CreatedOn", System.currentTimeMillis());
				values.put("UpdatedBy", registry.GetAttributeAsInt("UserID")); //Quien grabo la información

				conn = new ConnectionManager();
				conn.GetConnection();

				// SQLiteDatabase.insert returns -1 on failure, in which case saved stays false and
				// no sync starts.
				long rowId = conn.sqliteDBInstance.insert("Tracker", null, values);
				if (rowId != -1)
				{
					this.lastMessageID = rowId;
					saved = true;
					SyncAgent sync = SyncAgent.GetInstance();
					if (sync != null)
					{
						sync.SyncUDPInThread();
					}
					saved = true;
				}
			// </editor-fold>
			}

			// <editor-fold desc="TRANSMITE Y REGRESA EL CONTROL A LA PANTALLA ACTIVA">
				ShowNotification();

				// The broadcast is sent even when no row was inserted, so listeners see every
				// event, saved or not.
				JSONObject clientObject = new JSONObject();
				clientObject.put("Latitude", lat);
				clientObject.put("Longitude", lon);
				clientObject.put("EventID", lastGPSEvent.eventID);

				if(poi != null)
				{
					clientObject.put("POI_Entity", poi.Entity);
					clientObject.put("POI_EntityID", poi.EntityID);
				}

				Bundle extras = new Bundle();
				extras.putString("JSONParams", clientObject.toString());
				broadcastIntent.putExtras(extras);
				sendBroadcast(broadcastIntent);
			// </editor-fold>
		}
		catch (SQLiteException e)
		{
			ExceptionManager.PublishThrow(e, getClass().getSimpleName(), "saveLocation");
		}
		finally
		{
			// The connection is closed on every path, including a propagated exception.
			if ( conn != null )
				conn.CloseConnection();

		}

		return saved;
	}
	// </editor-fold>

	public double GetAccumulatedOdometer(){
		return -1;
	}

	/**
	 * mpcCycles advances only when the counts changed since the last report and wraps from 100 to
	 * 0; the snapshot is then taken for the next comparison.
	 */
	private void IncreaseMPCCycles() {
		if (oldBoardings != this.boardings || oldAlightings != this.alightings)
			this.mpcCycles = this.mpcCycles + 1;

		if(this.mpcCycles > 99)
			this.mpcCycles = 0;

		oldBoardings = this.boardings;
		oldAlightings = this.alightings;
	}

	/**
	 * Only with passengers aboard; each tap re-arms the 30000 ms alarm, pushing the report back
	 * until the taps stop.
	 */
	public void IncreaseAlightings()
	{
		try
		{
			if(this.passengers > 0)
			{
				alightings += 1;
				if (alightings > 255) alightings = 1;
				passengers -= 1;
				StartTimer_MPC();
			}
		}
		catch (Exception e)
		{
		}
	}

	public void AlightAll() {
		try
		{
			if(this.passengers > 0)
			{
				alightings += this.passengers;
				// Any overflow resets to 1 whatever the overshoot, for example 250 + 10 = 260
				// becomes 1.
				if (alightings > 255) alightings = 1;
				passengers = 0;
				StartTimer_MPC();
			}
		}
		catch (Exception e)
		{
		}
	}

	public void IncreaseBoardings()
	{
		try
		{
			// Boarding is accepted while passengers ≤ 200, so the count can reach 201.
			if(this.passengers <= 200)
			{
				boardings += 1;
				if (boardings > 255) boardings = 1;
				passengers += 1;
				StartTimer_MPC();
			}
		}
		catch (Exception e)
		{
		}
	}

	public int GetPassengers()
	{
		return this.passengers;
	}

	private void StartTimer_MPC()
	{
		try
		{
			AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			if (pi_mpc != null)
			{
				manager.cancel(pi_mpc);
				pi_mpc = null;
			}

			Intent serviceIntent = new Intent(this, MainReceiver.class);
			serviceIntent.putExtra("Type", "MPC");
			pi_mpc = PendingIntent.getBroadcast(this, enumRequestCode.ALARM_PASSENGERCOUNTER.getValue(), serviceIntent, 0);
			// The fixed 30000 ms delay is what groups bursts of counter taps into a single report.
			manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, pi_mpc);
		}
		catch (Exception ex)
		{
		}
	}

	public void StopTimer_MPC()
	{
		try
		{
			if (pi_mpc != null)
			{
				AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				am.cancel(pi_mpc);
				pi_mpc = null;
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void ProcessManualPassengerCounter() {
		try {
			// The event is saved before IncreaseMPCCycles runs, so the saved message carries the
			// cycle number from before this report.
			StopTimer_MPC();
			GenerateEvent(enumGPSEvent.MANUAL_PASSENGER_COUNTER, CurrentPOI);
			IncreaseMPCCycles();

			//Actualiza el count de las variables
			SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance()).edit();

			// The counts are written back so that onCreate restores them after a restart.
			prefsEditor.putInt("Passengers", passengers);
			prefsEditor.putInt("MpcCycles", mpcCycles);
			prefsEditor.putInt("Alightings", alightings);
			prefsEditor.putInt("Boardings", boardings);
			prefsEditor.putInt("OldAlightings", oldAlightings);
			prefsEditor.putInt("OldBoardings", oldBoardings);
			prefsEditor.commit();
		} catch (Exception ex) {
		}
	}

	public static boolean IsGPSAvailabled()
	{
		// Reports whether the GPS provider is switched on; any failure reads as false.
		boolean Status = false;
		try
		{
			LocationManager lm = (LocationManager) Registry.GetInstance().getSystemService(Context.LOCATION_SERVICE);
			Status = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception ex)
		{
		}

		return Status;
	}

	public boolean IsGPSStarted()
	{
		boolean Status = false;
		try
		{
			Status = this.gpsStarted;
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "IsGPSStarted", false);
		}

		return Status;
	}

	public static void SaveOdometer(double OdometerGPS, boolean updateOdometerGPS)
	{
		// apply() writes asynchronously; ECM values are stored only while an ECMService instance
		// exists. With updateOdometerGPS set, the shared in-memory odometer is also replaced,
		// which lets callers reset it.
		try
		{
			SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance()).edit();

			prefsEditor.putFloat("OdometerGPS", (float) OdometerGPS);

			if ( ECMService.GetInstance() != null)
			{
				prefsEditor.putFloat("ECMOdometer", (float) ECMService.currentVehicleInfo.getOdometer());
				prefsEditor.putFloat("ECMDerivedOdometer", (float) ECMService.currentVehicleInfo.getDerivedOdometer());
				prefsEditor.putFloat("ECMGpsOdometer", (float) ECMService.currentVehicleInfo.getGpsOdometer());
				prefsEditor.putFloat("ECMEngineHours", (float) ECMService.currentVehicleInfo.getEngineHours());
			}

			prefsEditor.apply();

			if (updateOdometerGPS)
				LocationService.odometerGPS = OdometerGPS;

		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, "LocationService", "SaveOdometer");
		}
	}

	public static void SetCurrentBestLocation(Location location)
	{
		// Stores the location, the time it was set and the clock offset; a null location is stored
		// too, after which getTime throws and OffSetTime keeps its previous value.
		try
		{
			LocationService.currentBestLocation = location;
			LocationService.currentBestLocationTime = System.currentTimeMillis();
			long LocalSystemTime = System.currentTimeMillis();
			LocationService.OffSetTime = LocationService.currentBestLocation.getTime() - LocalSystemTime;
		}
		catch (Exception ex)
		{
		}
	}

	//<editor-fold desc="LOCATION_UDPATES">
	//Valida que el modo de ubicación del dispositivo sea de alta precisión
	public void ValidateLocationService()
	{
		// Checks that the location mode is high accuracy. If it is not, it shows a dialog with a
		// button that opens the location settings and broadcasts SignalLost=true; otherwise it
		// dismisses that dialog and broadcasts false. A missing setting throws and is only
		// published.
		try
		{
			Registry registry = Registry.GetInstance();
			Context CurrentContext = (Context) registry.GetAttribute("CurrentContext");
			boolean locationServiceSetted = CurrentContext != null
					&& android.provider.Settings.Secure.getInt(CurrentContext.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE) == android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;

			// The same CurrentContext attribute is cast to ActivityBase here, since the dialog
			// view is inflated from it and the button starts the settings screen with it.
			ActivityBase context = (ActivityBase)registry.GetAttribute("CurrentContext");
			if (!locationServiceSetted )
			{
				View viewNoGPS = context.getLayoutInflater().inflate(R.layout.layout_custom_message, null);
				((TextView)viewNoGPS.findViewById(R.id.txtTitle)).setText(getString(R.string.location_validate_title));
				((TextView)viewNoGPS.findViewById(R.id.txtMessage)).setText(getString(R.string.location_validate_message));

				Button customButton = viewNoGPS.findViewById(R.id.btnCustom);
				customButton.setText(getString(R.string.location_validate_button));
				customButton.setVisibility(View.VISIBLE);
				customButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent gpsOptionsIntent = new Intent();
							gpsOptionsIntent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							context.startActivity(gpsOptionsIntent);
						} catch ( Exception ex ) {
							ExceptionManager.Publish(ex, getClass().getSimpleName(), "ValidateLocationService");
						}
					}
				});

				CustomDialog.ShowMessage("LOCATION_VALIDATE_MSG", viewNoGPS, R.style.CustomDialogMessageControlFullScreen, false);

				broadcastGpsStatus.putExtra("SignalLost", true);
				sendBroadcast(this.broadcastGpsStatus);
			}
			else
			{
				CustomDialog.DismissMessage("LOCATION_VALIDATE_MSG");
				broadcastGpsStatus.putExtra("SignalLost", false);
				sendBroadcast(this.broadcastGpsStatus);
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "ValidateLocationService");
		}
	}
	//</editor-fold>

	private Location CloneLocation(Location location)
	{
		// Returns a copy of the static currentBestLocation when there is one, otherwise an empty
		// GPS-provider Location; because it is a copy, ProximityLocation's setters leave the
		// shared best location unchanged.
		Location cloneLocation = null;
		try
		{
			if (currentBestLocation != null)
				cloneLocation = new Location(currentBestLocation);
			else
				cloneLocation = new Location(LocationManager.GPS_PROVIDER);
		}
		catch (Exception ex)
		{

		}

		return cloneLocation;
	}

	private Location ProximityLocation(long IgnitionTransitionAt)
	{
		// Builds the location to report for an ignition transition: a copy of the best location,
		// overwritten by the first Tracker row whose EventDate is at or after the transition time.
		// The time is always set to the transition time; altitude keeps the copied value.
		Location proximityLocation;
		ConnectionManager conn = null;
		try
		{

			proximityLocation = CloneLocation(currentBestLocation);
			// A zero transition time means "now", so no lookup is made.
			if (IgnitionTransitionAt == 0)
				return proximityLocation;

			try
			{
				conn = new ConnectionManager();
				conn.GetConnection();
				Cursor cursor;


				String sql = "SELECT Latitude, Longitude, Provider, Accuracy, Heading, Speed "
						+ "FROM Tracker "
						+ "WHERE EventDate >= " + String.valueOf(IgnitionTransitionAt)
						+ " LIMIT 1;";

				cursor = conn.sqliteDBInstance.rawQuery(sql, null);
				if (cursor != null && cursor.moveToFirst())
				{
					proximityLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex("Latitude")));
					proximityLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex("Longitude")));
					// The stored provider column holds saveLocation's code ("0", "1" or "2"), so
					// that code becomes the provider name of this Location.
					proximityLocation.setProvider(cursor.getString(cursor.getColumnIndex("Provider")));
					proximityLocation.setAccuracy(cursor.getFloat(cursor.getColumnIndex("Accuracy")));
					proximityLocation.setBearing(cursor.getFloat(cursor.getColumnIndex("Heading")));
					proximityLocation.setSpeed(cursor.getFloat(cursor.getColumnIndex("Speed")));
					proximityLocation.setTime(IgnitionTransitionAt);
				}
				else
				{
					// Without a matching row, the copied coordinates are kept and only the time is
					// changed.
					proximityLocation.setTime(IgnitionTransitionAt);
				}
				if (cursor != null)
					cursor.close();

			} catch (Exception ex) {
				ExceptionManager.Publish(ex, getClass().getSimpleName(), "ProximityLocation", false);
			} finally {
				try {
					// CloseConnection runs in its own try, so a failure while closing is ignored
					// and the location is still returned.
					conn.CloseConnection();
				} catch (Exception ex) {
				}
			}
		}
		catch (Exception ex)
		{
			// Only a failure outside the query block returns null; query failures are published
			// and the copy is returned.
			proximityLocation = null;
		}

		return proximityLocation;
	}
}
