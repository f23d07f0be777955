package dataaccess;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import general.Registry;

/**
 * Hands out the one database that the helper class named in "DBConstructor" opens. The helper and
 * its database are shared by every thread, so CloseConnection only lets go of the reference.
 */
public class ConnectionManager
{
	private static DatabaseFramework helper;
	private static Registry helperOwner;

	public SQLiteDatabase sqliteDBInstance;

	public void GetConnection() throws Exception
	{
		sqliteDBInstance = GetDatabaseHelper().GetWritableDatabase();
	}

	public void CloseConnection()
	{
		sqliteDBInstance = null;
	}

	public static synchronized DatabaseFramework GetDatabaseHelper() throws Exception
	{
		Registry registry = Registry.GetInstance();
		if (helper == null || helperOwner != registry)
		{
			Object name = registry.GetAttribute("DBConstructor");
			if (name == null)
				name = PreferenceManager.getDefaultSharedPreferences(registry).getString("DBConstructor", registry.coreAppInfo.GetDataBaseClass());
			helper = (DatabaseFramework) Class.forName(name.toString()).getDeclaredConstructor().newInstance();
			helperOwner = registry;
		}
		return helper;
	}
}
