/*
 * Reads one setting value from the Settings table, preferring this device's row over a shared one.
 */
package settings;

import android.database.Cursor;

import dataaccess.ConnectionManager;

import exceptions.ExceptionManager;

import general.Registry;

public class daSettings
{
	/**
	 * The Settings row for this device, or one that names no device; null when there is none.
	 */
	public beSetting GetDeviceSetting(String settingId)
	{
		ConnectionManager conn = new ConnectionManager();
		try
		{
			conn.GetConnection();
			// Only this device's id or an empty DeviceID can match. The empty one sorts last under
			// DESC, so when both exist the device row wins, and LIMIT 1 keeps it.
			Cursor cursor = conn.sqliteDBInstance.rawQuery("SELECT Value FROM Settings WHERE SettingID = ? AND IsDeleted = 0 AND (DeviceID = ? OR IFNULL(DeviceID, '') = '') ORDER BY IFNULL(DeviceID, '') DESC LIMIT 1",
					new String[] { settingId, Registry.GetInstance().GetDeviceID() });
			try
			{
				if (!cursor.moveToFirst())
					return null;
				beSetting setting = new beSetting();
				setting.Value = cursor.getString(0);
				return setting;
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception ex)
		{
			// A failing query, for example on a missing table, is published and treated as no
			// setting.
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "GetDeviceSetting");
			return null;
		}
		finally
		{
			conn.CloseConnection();
		}
	}
}
