/*
 * Gives DatabaseFramework the SQLite database name and version through the no-argument constructor
 * that ConnectionManager calls by reflection.
 */
package dataaccess;

/**
 * The application's database, named by CoreAppInfo.DATABASE_CLASS.
 */
public class DataBaseHelper extends DatabaseFramework
{
	public static final String DATABASE_NAME = "TrackingFramework";
	public static final int DATABASE_VERSION = 1;

	public DataBaseHelper()
	{
		super(DATABASE_NAME, DATABASE_VERSION);
	}
}
