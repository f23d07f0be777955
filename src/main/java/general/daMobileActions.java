/*
 * Stores one mobile action as a MobileActions row for SyncAgent to upload later. Any failure is
 * published and reported as false, as is an insert that SQLite rejects with -1.
 */
package general;

import android.content.ContentValues;

import dataaccess.ConnectionManager;

import exceptions.ExceptionManager;

public class daMobileActions
{
	public boolean CreateMobileAction(beMobileAction action)
	{
		ConnectionManager conn = new ConnectionManager();
		try
		{
			ContentValues values = new ContentValues();
			values.put("GUID", action.GUID);
			values.put("AppID", action.AppID);
			values.put("CompanyID", action.CompanyID);
			values.put("UserID", action.UserID);
			values.put("DeviceID", action.DeviceID);
			values.put("ActionID", action.ActionID);
			values.put("JSONAction", action.JSONAction);
			// The acting user is also recorded as the row's editor.
			values.put("UpdatedBy", action.UserID);
			// UTC in SQLite's datetime form, like the other tables' UpdatedOn.
			values.put("UpdatedOn", DateTimeFunctions.GetDateAsString(System.currentTimeMillis()));
			conn.GetConnection();
			return conn.sqliteDBInstance.insert("MobileActions", null, values) != -1;
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "CreateMobileAction");
			return false;
		}
		finally
		{
			conn.CloseConnection();
		}
	}
}
