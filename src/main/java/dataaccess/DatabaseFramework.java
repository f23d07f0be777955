/*
 * Manages the app's local SQLite database on top of SQLiteOpenHelper, with the database name and
 * schema version supplied through the constructor. The first open creates twelve tables for sync
 * objects, companies, users, exception logs, GPS tracking, POIs, mobile actions, binaries,
 * commands, settings, module permissions and DTC history. A version upgrade, like DeleteDatabase,
 * drops those same twelve tables, clears the default shared preferences and runs onCreate again,
 * so all local data is lost. Every DDL statement goes through executeAlter, which reports and
 * swallows its own errors, so one failing statement does not stop the rest. ExportDatabase copies
 * the database file into the logs folder, and Maintenance prunes old rows from several tables,
 * with each pruning step isolated in its own try block.
 */
package dataaccess;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;

import exceptions.ExceptionManager;

import general.DateTimeFunctions;
import general.Registry;

import gps.LocationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base open helper that creates a fixed set of tables on first open and, on any version change,
 * drops them all, creates them again and clears the default preferences.
 */
public abstract class DatabaseFramework extends SQLiteOpenHelper
{
    public DatabaseFramework(String databaseName, int databaseVersion)
    {
        // Uses the application context from Registry and a null cursor factory, so queries get the
        // default cursors. A higher databaseVersion than the one stored in the file sends the next
        // open through onUpgrade; a lower one goes to the base class's onDowngrade, which this
        // class does not override.
        super(Registry.GetInstance().getApplicationContext(), databaseName, null, databaseVersion);
    }

    /**
     * Opening the database this way runs onCreate on a missing file or onUpgrade after a version
     * bump before returning, so the first caller of any method below can trigger a full rebuild.
     */
    public SQLiteDatabase GetWritableDatabase()
    {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) 
    {
        // Each CREATE is passed to executeAlter, which catches its own errors, so a failing table
        // does not stop the rest and this outer catch sees almost nothing. Any table added here
        // must also be dropped in rebuildDatabase; otherwise, after an upgrade, its CREATE fails
        // because the table already exists, and the old schema stays in place without any error
        // reaching the caller.
        try
        {
            String databaseQuery = "";
            databaseQuery = "CREATE TABLE [SyncObjects] ([ID] INTEGER PRIMARY KEY NOT NULL, [TableName] TEXT NOT NULL, [MappedColumns] TEXT NOT NULL DEFAULT '', [FilterToApply] TEXT NOT NULL DEFAULT '', [ExecOrder] INTEGER NOT NULL DEFAULT 0, [ExecuteOn] TEXT NOT NULL DEFAULT '', [AfterDownload_ClassName] TEXT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER NOT NULL DEFAULT 1,[UpdatedOn] TEXT NOT NULL)";
            executeAlter(db,  databaseQuery);

            databaseQuery = "CREATE TABLE [Companies] ([ID] INTEGER PRIMARY KEY NOT NULL, [Name] TEXT NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER NOT NULL DEFAULT 1, [UpdatedOn] TEXT NOT NULL)";
            executeAlter(db,  databaseQuery);

            databaseQuery = "CREATE TABLE [Users] ([ID] INTEGER PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL, [DriverID] INTEGER NOT NULL DEFAULT -1, [FirstName] TEXT NOT NULL, [LastName] TEXT NOT NULL DEFAULT '', [Email] TEXT NOT NULL DEFAULT '', [Login] TEXT NOT NULL DEFAULT '', [Password] TEXT NOT NULL DEFAULT '', [Token] TEXT NOT NULL DEFAULT '', [TimeZone] TEXT NOT NULL, [DSTEnabled] INTEGER NOT NULL DEFAULT 0, [DistanceUnit] TEXT NULL, [TagUID] TEXT NULL, [Active] INTEGER DEFAULT 1, [ForceOnlineLogin] INTEGER NULL DEFAULT 0, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            executeAlter(db,  databaseQuery);

            databaseQuery = "CREATE TABLE [ExceptionsLog]([GUID] TEXT PRIMARY KEY NOT NULL, [DeviceID] TEXT NULL, [Method] TEXT NULL, [ClassName] TEXT NULL, [Message] TEXT NULL, [Uploaded] INTEGER DEFAULT 1,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            executeAlter(db,  databaseQuery);

            // The AUTOINCREMENT ID keeps rising and is never reused, which Maintenance relies on
            // when it trims Tracker by ID range instead of by date.
            databaseQuery = "CREATE TABLE [Tracker] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NULL, [EventID] INTEGER NOT NULL, [Speed] NUMERIC(10, 2) NULL, [Heading] NUMERIC(10, 2) NULL, [Latitude] NUMERIC(10, 8) NOT NULL, [Longitude] NUMERIC(10, 8) NOT NULL, [Accuracy] NUMERIC(10, 2) NULL, [Provider] INTEGER NOT NULL, [EventDate] NUMERIC(10, 0) NULL, [Message] TEXT NOT NULL, [Uploaded] INTEGER DEFAULT 0,[UpdatedBy] INTEGER NULL, [CreatedOn] TEXT NOT NULL) ";
            executeAlter(db, databaseQuery);

            databaseQuery = "CREATE TABLE [POIs] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT NULL, [Entity] INTEGER NOT NULL, [EntityID] INTEGER NOT NULL, [Heading] NUMERIC(10, 2) NULL, [Latitude] NUMERIC(10, 8) NOT NULL, [Longitude] NUMERIC(10, 8) NOT NULL, [Radius] NUMERIC(18, 6) NOT NULL DEFAULT 0.025000, [Distance] NUMERIC(18, 8) NULL, [ETAMaxSpeed] NUMERIC(10, 0) NULL) ";
            executeAlter(db, databaseQuery);

            databaseQuery = "CREATE TABLE [MobileActions] ([GUID] TEXT PRIMARY KEY NOT NULL, [AppID] INTEGER NOT NULL, [CompanyID] INTEGER NULL, [UserID] INTEGER NULL, [DeviceID] TEXT NOT NULL, [ActionID] INTEGER NOT NULL, [JSONAction] TEXT NULL, [Uploaded] INTEGER DEFAULT 0,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            executeAlter(db, databaseQuery);

            databaseQuery = "CREATE TABLE [Binaries] ([GUID] TEXT PRIMARY KEY NOT NULL, [CompanyID] INTEGER NOT NULL, [LocalPath] TEXT NULL, [TypeID] INTEGER NOT NULL, [Entity] INTEGER NOT NULL, [EntityGUID] TEXT NOT NULL, [Ref1] TEXT NULL, [Latitude] NUMERIC(10,8) NULL, [Longitude] NUMERIC(10,8) NULL, [Accuracy] NUMERIC(10,2) NULL, [Provider] TEXT NULL, [GpsDate] TEXT NULL, [Exported] INTEGER DEFAULT 0, [RepositoryID] INTEGER NULL, [RepositoryFolder] TEXT NULL, [FileName] TEXT NULL, [SizeBytes] NUMERIC(10, 0) NULL, [ToDownload] INTEGER DEFAULT 0, [Attempts] INTEGER DEFAULT 0, [TransferID] INTEGER NULL, [TransferState] TEXT NULL, [BytesTransferred] NUMERIC(10, 0) NULL, [BytesTotal] NUMERIC(10, 0) NULL, [CreatedOn] INTEGER NOT NULL, [CreatedBy] INTEGER NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 0,[UpdatedBy] INTEGER NULL, [UpdatedOn] TEXT NOT NULL)";
            executeAlter(db, databaseQuery);

            databaseQuery = "CREATE TABLE [Commands] ([CommandGUID] TEXT NULL, [CommandTypeID] INTEGER NOT NULL, [AppCommand] TEXT NULL, [Command] TEXT NULL, [Source] INTEGER NULL, [UserID] INTEGER NULL, [Processed] INTEGER DEFAULT 0, [UpdatedOn] TEXT NOT NULL)";
            executeAlter(db, databaseQuery);

            databaseQuery = "CREATE TABLE [Settings] ([GUID] TEXT PRIMARY KEY NOT NULL, [UserID] INTEGER NULL, [DeviceID] TEXT NULL, [SettingID] TEXT NOT NULL, [Value] TEXT NULL, [Value1] TEXT NULL, [Value2] TEXT NULL, [Value3] TEXT NULL, [UpdatedOn] TEXT NOT NULL, [UpdatedBy] INTEGER NULL, [Uploaded] INTEGER DEFAULT 0,[IsDeleted] INTEGER DEFAULT 0)";
            executeAlter(db, databaseQuery);

            // The primary key spans ID and UserID, so the same ID may appear once per user.
            databaseQuery = "CREATE TABLE [ModulePermissions] ([ID] INTEGER NOT NULL, [UserID] TEXT NULL, [ModuleID] INTEGER NOT NULL, [ModuleKey] TEXT NOT NULL, [PermissionCode] TEXT NOT NULL, [IsDeleted] INTEGER DEFAULT 0, [Uploaded] INTEGER DEFAULT 1, [UpdatedOn] TEXT NOT NULL, PRIMARY KEY (ID, UserID))";
            executeAlter(db, databaseQuery);

            databaseQuery = "CREATE TABLE [DTCHistory] ([GUID] TEXT PRIMARY KEY NOT NULL, [UnitID] INTEGER NULL, [ECMAddress] TEXT NULL, [Protocol] INTEGER NOT NULL, [DTCCode] TEXT NOT NULL, [Occurrences] INTEGER NOT NULL, [SPN] INTEGER NULL, [FMI] INTEGER NULL, [MID] INTEGER NULL, [PID] INTEGER NULL, [PIDData] TEXT NULL, [UpdatedBy] INTEGER NULL, [Uploaded] INTEGER DEFAULT 0, [UpdatedOn] TEXT NOT NULL, [IsDeleted] INTEGER DEFAULT 0)";
            executeAlter(db, databaseQuery);

        } catch (Exception ex) {
            ExceptionManager.Publish(ex, getClass().getSimpleName(), "onCreate", false);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        try
        {
            // The stored data is wiped whatever oldVersion and newVersion are; no migration is
            // attempted. The drop must run before onCreate, because every CREATE would fail on an
            // existing table.
            rebuildDatabase(db);
            onCreate(db);
        }
        catch (Exception e)
        {
            ExceptionManager.Publish(e, getClass().getSimpleName(), "onUpgrade");
        }
    }

    private void rebuildDatabase(SQLiteDatabase db) throws Exception
    {
        try
        {
            //---------------------------------------------
            //-- DOUBLE CHECK THIS METHOD ON EVERY UPDATE
            //---------------------------------------------
            String statement = "";
            // Drops exactly the twelve tables onCreate creates. IF EXISTS lets this run on a
            // database where some tables were never created.
            statement = "DROP TABLE IF EXISTS [SyncObjects]"; executeAlter(db, statement);
            statement = "DROP TABLE IF EXISTS [Companies]"; executeAlter(db, statement);
            statement = "DROP TABLE IF EXISTS [Users]"; executeAlter(db, statement);
            statement = "DROP TABLE IF EXISTS [Settings]"; executeAlter(db, statement);
            statement = "DROP TABLE IF EXISTS [ExceptionsLog]"; executeAlter(db, statement);
            statement = "DROP TABLE IF EXISTS [Tracker]"; executeAlter(db, statement);
            statement = "DROP TABLE IF EXISTS [POIs]"; executeAlter(db, statement);
            statement = "DROP TABLE IF EXISTS [MobileActions]"; executeAlter(db, statement);
            statement = "DROP TABLE IF EXISTS [Binaries]"; executeAlter(db, statement);
            statement = "DROP TABLE IF EXISTS [Commands]"; executeAlter(db, statement);
            statement = "DROP TABLE IF EXISTS [ModulePermissions]"; executeAlter(db, statement);
            statement = "DROP TABLE IF EXISTS [DTCHistory]"; executeAlter(db, statement);

            //-- Resets the default shared preferences
            SharedPreferences preferencesManager = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
            // commit writes the cleared preferences synchronously, so they are already empty when
            // onCreate and any later reader run.
            SharedPreferences.Editor myEditor = preferencesManager.edit();
            myEditor.clear();
            myEditor.commit();
        }
        catch (Exception ex) {
            ExceptionManager.PublishThrow(ex, getClass().getSimpleName(), "rebuildDatabase");
        }
    }

    /**
     * Callers cannot tell whether the statement ran, since failures are only published, never
     * thrown. Used for both CREATE and DROP statements.
     */
    public void executeAlter(SQLiteDatabase db, String statement)
    {
        try
        {
            db.execSQL(statement);
        }
        catch(Exception ex) {
            ExceptionManager.Publish(ex, getClass().getSimpleName(), "executeAlter");
        }
    }

    public boolean ExportDatabase()
    {
        boolean returnFlag = false;
        try
        {
            // Opening the database here also ensures the file exists, and it may run onCreate or
            // onUpgrade before the copy starts.
            SQLiteDatabase currentDB = GetWritableDatabase();
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            Registry REG = Registry.GetInstance();
            String packageName = REG.getApplicationContext().getPackageName();
            String deviceId = REG.GetDeviceID();
            // Only the file name is kept from the full path. The source is then rebuilt under the
            // data directory as /data/<package>/databases/<name>, which assumes the default
            // databases location.
            String dbName = new File(data, currentDB.getPath()).getName();
            String currentDBPath = "/data/" + packageName + "/databases/" + dbName;
            // The backup name joins the database name, device id and current milliseconds, for
            // example name_device_1234.sqlite, so repeated exports never overwrite each other.
            String backupDBPath = Registry.LOGS_FOLDER + dbName + "_" + deviceId + "_" + String.valueOf(System.currentTimeMillis()) + ".sqlite";
            File currentDBFile = new File(data, currentDBPath);
            File backupDBFile = new File(backupDBPath);

            FileChannel src = null;
            FileChannel dst = null;
            try {
                src = new FileInputStream(currentDBFile).getChannel();
                dst = new FileOutputStream(backupDBFile).getChannel();
                // returnFlag becomes true only after transferFrom returns without an IOException.
                // A failure while closing the channels in finally goes to the outer catch, and the
                // flag keeps the value it already had.
                dst.transferFrom(src, 0, src.size());
                returnFlag = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (src != null) src.close();
                if (dst != null) dst.close();
            }

        }
        catch (Exception ex)
        {
            ExceptionManager.Publish(ex, getClass().getSimpleName(), "ExportDB");
        }

        return returnFlag;
    }

    public boolean Maintenance()
    {
        // ret is set to true as soon as the body starts, so the result is false only when opening
        // the database throws. Each cleanup below has its own catch, so one failing step does not
        // skip the others.
        boolean ret = false;

        try
        {
            ret = true;
            SQLiteDatabase database = GetWritableDatabase();

            //-- Delete all Exceptions older than 8 hours
            try
            {
                // The cutoff is now minus 28,800,000 ms, which is 8 hours. SQLite's Datetime must
                // be able to parse both UpdatedOn and the GetDateAsString output; if either gives
                // NULL, the comparison is never true and no rows are deleted.
                database.delete("ExceptionsLog", "Datetime(UpdatedOn) <= Datetime(?)", new String[] { DateTimeFunctions.GetDateAsString(System.currentTimeMillis() - (8L * 60L * 60L * 1000L)) });
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            //-- Delete all Commands older than 1 week
            try
            {
                // The cutoff is 604,800,000 ms, which is 7 days, computed on the device clock.
                database.delete("Commands", "Datetime(UpdatedOn) <= Datetime(?)", new String[] { DateTimeFunctions.GetDateAsString(System.currentTimeMillis() - (7L * 24L * 60L * 60L * 1000L)) });
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            //-- Delete Tracker messages, we keep a little buffer of old ones just in case some message in the Queue has that "EventID"
            try {
                LocationService Service = LocationService.GetInstance();
                // Example: lastMessageID 1500 with MaxCircularBuffer 1000 deletes IDs below 500.
                // With lastMessageID 800 the result is -200, so nothing is deleted until the
                // counter passes the buffer size. This only works because Tracker IDs increase
                // monotonically.
                if (Service != null && Service.lastMessageID > 0) {
                    long IdToClean = Service.lastMessageID - LocationService.Settings.MaxCircularBuffer;
                    if (IdToClean > 0) {
                        database.delete("Tracker", "ID < ?", new String[]{String.valueOf(IdToClean)});
                    }
                }
            } catch (Exception ex) {
                ExceptionManager.Publish(ex, getClass().getSimpleName(), "Maintenance.Tracker", false);
            }

            //-- Delete DTCHistory, we keep just 7 days of debugging info
            try
            {
                database.delete("DTCHistory", "Datetime(UpdatedOn) <= Datetime(?)", new String[] { DateTimeFunctions.GetDateAsString(System.currentTimeMillis() - (7L * 24L * 60L * 60L * 1000L)) });
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                //-- Delete uploaded binaries older than 7 days, together with their local files
                Cursor cursor = database.rawQuery("SELECT GUID, COALESCE(LocalPath, '') as LocalPath FROM Binaries WHERE Uploaded = 1 AND datetime(UpdatedOn, '7 days') < datetime('now')", null);
                // A null cursor ends Maintenance early, still returning true and skipping any
                // steps after this one.
                if (cursor == null) return ret;

                // Rows are first copied into memory and the cursor is closed, so the deletes below
                // run against Binaries only after the read over the same table has finished.
                JSONArray binaries = new JSONArray();
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("GUID", cursor.getString(cursor.getColumnIndex("GUID")));
                    jsonObject.put("LocalPath", cursor.getString(cursor.getColumnIndex("LocalPath")));
                    binaries.put(jsonObject);
                }
                cursor.close();

                if (binaries.length() > 0) {
                    for (int x = 0; x < binaries.length(); x++) {
                        JSONObject object = binaries.getJSONObject(x);
                        // The row is deleted before the file. If deleting the file fails or
                        // throws, the row is already gone, and the local file is no longer
                        // referenced.
                        database.delete("Binaries", "GUID = ?", new String[]{object.getString("GUID")});
                        //-- Only touch the file system when a local path is set
                        if (!object.getString("LocalPath").equals("")) {
                            File f = new File(object.getString("LocalPath"));
                            if (f.exists())
                                f.delete();
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionManager.Publish(ex, getClass().getSimpleName(), "Maintenance.Binaries", false);
            }

        } catch (Exception ex) {
            return false;
        }
        return ret;
    }

    public void DeleteDatabase()
    {
        try
        {
            SQLiteDatabase currentDB = GetWritableDatabase();
            rebuildDatabase(currentDB);
            // Same reset as onUpgrade, but it runs on the already-open database: all tables and
            // default preferences are cleared and the empty schema is created again. Failures are
            // published rather than thrown.
            onCreate(currentDB);
        }
        catch (Exception ex) {
            ExceptionManager.Publish(ex, getClass().getSimpleName(), "DeleteDatabase", false);
        }
    }
}
