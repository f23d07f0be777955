/*
 * Inserts a received command as a row of Commands, stamped with the current user and time, and
 * reports whether the insert worked.
 */
package utilities;

import android.content.ContentValues;

import dataaccess.ConnectionManager;

import exceptions.ExceptionManager;

import general.DateTimeFunctions;
import general.Registry;
import general.beCommand;

/**
 * Stores a received command in Commands, where it waits as not processed.
 */
public class CommandProcessor
{
	public boolean ProcessCommand(beCommand command)
	{
		ConnectionManager conn = new ConnectionManager();
		try
		{
			ContentValues values = new ContentValues();
			values.put("CommandGUID", command.CommandGUID);
			values.put("CommandTypeID", command.CommandTypeID);
			values.put("Command", command.Command);
			values.put("Source", command.Source);
			// The user ID comes from the registry, not from the command.
			values.put("UserID", Registry.GetInstance().GetAttributeAsInt("UserID"));
			values.put("UpdatedOn", DateTimeFunctions.GetDateAsString(System.currentTimeMillis()));
			conn.GetConnection();
			// insert returns -1 on failure, so -1 gives false.
			return conn.sqliteDBInstance.insert("Commands", null, values) != -1;
		}
		catch (Exception ex)
		{
			// Errors are logged and reported as false, not rethrown.
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "ProcessCommand");
			return false;
		}
		finally
		{
			// Closes the connection on success, failure and exception alike.
			conn.CloseConnection();
		}
	}
}
