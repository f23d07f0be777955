/*
 * Reports caught exceptions. Each one goes to logcat and, by default, also becomes an
 * ExceptionsLog row with Uploaded 0, which SyncAgent's table sync later posts to the sync API.
 * PublishThrow reports the exception, then rethrows the same one to its caller.
 */
package exceptions;

import android.content.ContentValues;
import android.util.Log;

import dataaccess.ConnectionManager;

import general.DateTimeFunctions;
import general.Registry;

import java.util.UUID;

public class ExceptionManager
{
	public static void Publish(Exception e, String className, String method)
	{
		Publish(e, className, method, true);
	}

	/**
	 * Logs the exception and, when saveToDB is true, stores it in ExceptionsLog for the sync to
	 * send. A failure to store is only logged.
	 */
	public static void Publish(Exception e, String className, String method, boolean saveToDB)
	{
		// Logged before any database work, so a trace remains even when storing fails.
		Log.e(className, method, e);
		Registry registry = Registry.GetInstance();
		// Without a registry, as before the application's onCreate, no row is written because the
		// device and user cannot be read.
		if (!saveToDB || registry == null)
			return;

		ConnectionManager conn = new ConnectionManager();
		try
		{
			ContentValues values = new ContentValues();
			values.put("GUID", UUID.randomUUID().toString());
			values.put("DeviceID", registry.GetDeviceID());
			values.put("Method", method);
			values.put("ClassName", className);
			values.put("Message", String.valueOf(e));
			values.put("Uploaded", 0);
			// Gives 0 when no numeric "UserID" attribute is set.
			values.put("UpdatedBy", registry.GetAttributeAsInt("UserID"));
			values.put("UpdatedOn", DateTimeFunctions.GetDateAsString(System.currentTimeMillis()));
			conn.GetConnection();
			conn.sqliteDBInstance.insert("ExceptionsLog", null, values);
		}
		catch (Exception ex)
		{
			// Only logged, never published, so a failing database cannot send Publish back into
			// itself.
			Log.e("ExceptionManager", "Publish", ex);
		}
		finally
		{
			conn.CloseConnection();
		}
	}

	public static void PublishThrow(Exception e, String className, String method) throws Exception
	{
		Publish(e, className, method);
		throw e;
	}
}
