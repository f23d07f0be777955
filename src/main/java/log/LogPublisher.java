package log;

import android.util.Log;

public class LogPublisher
{
	/**
	 * Debug switch: detailed tracking notification and motion log file.
	 */
	public static boolean showToast = false;

	public static void Publish(String message)
	{
		Log.i("LogPublisher", message);
	}
}
