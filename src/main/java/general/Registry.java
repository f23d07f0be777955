/*
 * The application object, which other classes reach through the static GetInstance. It keeps
 * app-wide attributes and reflection-loaded modules in maps, each guarded by its own lock, and
 * holds two partial wake locks. onCreate stores the instance and then calls InitializeApp. That
 * sets the logs folder, applies the settings, records the device id and creates the notification
 * channel. Once per process it registers the network and power receiver and runs database upkeep.
 * Finally it starts the location and sync services as the settings ask.
 */
package general;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import dataaccess.ConnectionManager;

import exceptions.ExceptionManager;

import gps.LocationService;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import synchronization.SyncAgent;

import tracking.solutions.framework.R;

/**
 * The application: holds the app-wide attributes, modules and wake locks, and on start applies the
 * settings and starts the tracking and sync services.
 */
public class Registry extends Application
{
	/**
	 * Set in onCreate and null before that, which callers such as ExceptionManager check for.
	 */
	private static Registry registry;
	/**
	 * Folder of exported databases and logs, ending in "/".
	 */
	public static String LOGS_FOLDER = "";

	public CoreAppInfo coreAppInfo = null;

	private final HashMap<String, Object> attributes = new HashMap<String, Object>();
	private final HashMap<String, Object> modules = new HashMap<String, Object>();
	private PowerManager.WakeLock wakeLockAcc, wakeLockGPS;
	private boolean started = false;

	public static Registry GetInstance()
	{
		return registry;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Stored before InitializeApp because its steps call GetInstance, for example
		// ConnectionManager when it opens the database for Maintenance.
		registry = this;
		InitializeApp(this);
	}

	/**
	 * Runs on start and again on boot. The receiver for the broadcasts that manifest receivers no
	 * longer get, and the database upkeep, run once per process.
	 */
	public void InitializeApp(Context context)
	{
		try
		{
			File logs = context.getExternalFilesDir("logs");
			// getExternalFilesDir returns null when shared storage is unavailable, so logs then go
			// to internal storage.
			if (logs == null)
				logs = new File(context.getFilesDir(), "logs");
			logs.mkdirs();
			LOGS_FOLDER = logs.getAbsolutePath() + "/";

			coreAppInfo = new CoreAppInfo();
			coreAppInfo.ApplySettings();
			SetAttribute("DeviceID", GetDeviceID());

			// Notification channels exist from API 26 on, and notifications posted to this one
			// must name channel id "1".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.createNotificationChannel(new NotificationChannel("1", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			}

			// InitializeApp runs again on boot. The flag keeps a second receiver from being
			// registered and upkeep from rerunning in the same process.
			if (!started)
			{
				started = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				filter.addAction(Intent.ACTION_POWER_CONNECTED);
				filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
				registerReceiver(new MainReceiver(), filter);
				ConnectionManager.GetDatabaseHelper().Maintenance();
			}

			if (LocationService.Settings.TrackingOn)
				StartGPSService();
			if (LocationService.Settings.Default_Sync_Started)
				startService(new Intent(this, SyncAgent.class));
		}
		catch (Exception ex)
		{
			// Any failure skips the remaining steps. It is published, which also tries to store it
			// in the database.
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "InitializeApp");
		}
	}

	public void StartGPSService()
	{
		try
		{
			startService(new Intent(this, LocationService.class));
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "StartGPSService");
		}
	}

	public void WakeLockAcc(boolean acquire)
	{
		wakeLockAcc = WakeLock(wakeLockAcc, "tso:accelerometer", acquire);
	}

	public void WakeLockGPS(boolean acquire)
	{
		wakeLockGPS = WakeLock(wakeLockGPS, "tso:gps", acquire);
	}

	/**
	 * The lock is created on first use and is not reference-counted, so one release undoes any
	 * number of acquires. Acquire has no timeout, so the lock holds until a false call, and
	 * release runs only while the lock is held.
	 */
	private PowerManager.WakeLock WakeLock(PowerManager.WakeLock lock, String tag, boolean acquire)
	{
		if (lock == null)
		{
			lock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
			lock.setReferenceCounted(false);
		}
		if (acquire)
			lock.acquire();
		else if (lock.isHeld())
			lock.release();
		return lock;
	}

	public void ShowToast(final String message, final int duration)
	{
		// Toasts must be made on the main thread, so posting to the main looper lets any thread
		// call this.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(Registry.this, message, duration).show();
			}
		});
	}

	public Object GetAttribute(String key)
	{
		// Every access locks the map, since services and worker threads share it.
		synchronized (attributes)
		{
			return attributes.get(key);
		}
	}

	/**
	 * A null value removes the key.
	 */
	public void SetAttribute(String key, Object value)
	{
		synchronized (attributes)
		{
			if (value == null)
				attributes.remove(key);
			else
				attributes.put(key, value);
		}
	}

	/**
	 * 0 when the key is missing or not a number.
	 */
	public int GetAttributeAsInt(String key)
	{
		Object value = GetAttribute(key);
		// For example, a stored Long 5 gives 5, while a String "5" gives 0.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	/**
	 * "" when the key is missing.
	 */
	public String GetAttributeAsString(String key)
	{
		Object value = GetAttribute(key);
		return value == null ? "" : value.toString();
	}

	public String GetGUID()
	{
		return UUID.randomUUID().toString();
	}

	public String GetDeviceID()
	{
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Settings.Secure.getString can return null, and callers get an empty string instead.
		return id == null ? "" : id;
	}

	/**
	 * The hardware serial where the system gives it, else the device id.
	 */
	public String GetSerialNumber()
	{
		String serial = Build.SERIAL;
		// Newer systems report Build.UNKNOWN to ordinary apps, so those fall back to the device
		// id.
		return (serial == null || serial.equals(Build.UNKNOWN)) ? GetDeviceID() : serial;
	}

	/**
	 * The module of the given class, created on first use.
	 */
	public Object GetModule(String className)
	{
		// The lock is held across creation, so two threads asking for the same class get one
		// instance.
		synchronized (modules)
		{
			Object module = modules.get(className);
			if (module == null)
			{
				try
				{
					module = Class.forName(className).getDeclaredConstructor().newInstance();
					modules.put(className, module);
				}
				catch (Exception ex)
				{
					// Nothing is cached on failure, so null is returned and the next call tries
					// again.
					ExceptionManager.Publish(ex, getClass().getSimpleName(), "GetModule");
				}
			}
			return module;
		}
	}
}
