/*
 * Static helpers for looper setup and teardown on worker threads, haversine distance, reading a
 * stream as UTF-8 text, plus an instance method for battery percentage.
 */
package utilities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utilities
{
	/**
	 * Gives a worker thread a looper, for calls that need one.
	 */
	public static void LooperPrepare()
	{
		// Looper.prepare throws when the thread already has a looper, hence the check.
		if (Looper.myLooper() == null)
			Looper.prepare();
	}

	public static void LooperClose()
	{
		Looper looper = Looper.myLooper();
		// The main looper is left running; only a worker's own looper is quit.
		if (looper != null && looper != Looper.getMainLooper())
			looper.quit();
	}

	/**
	 * Great-circle (haversine) distance in meters.
	 */
	public static double getDistanceFromLatLonInMeters(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// 6371000 m is the mean Earth radius; one degree of latitude apart gives about 111195 m.
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static String convertInputStreamToString(InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = inputStream.read(buffer)) != -1)
			out.write(buffer, 0, read);
		inputStream.close();
		return out.toString("UTF-8");
	}

	/**
	 * Battery level in percent, -1 when unknown.
	 */
	public int GetBatteryLevel(Context context)
	{
		// A null receiver just returns the sticky battery intent and registers nothing.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null)
			return -1;
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Integer percent, e.g. level 37 on scale 50 gives 74; a missing level or a non-positive
		// scale gives -1.
		return (level < 0 || scale <= 0) ? -1 : level * 100 / scale;
	}
}
