/*
 * Robolectric tests of the database helper. The first seeds old and new rows in four tables plus
 * five tracker rows, runs Maintenance with a circular buffer of 2, checks what was trimmed,
 * exports into the logs folder and deletes the database. The second reopens the database at the
 * next version and expects the listed tables empty.
 */
package dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import general.DateTimeFunctions;
import general.Registry;

import gps.LocationService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DatabaseFrameworkTest
{
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;

	/**
	 * Timestamp string for the given time before now, in the app's date format.
	 */
	private static String ago(long millis)
	{
		return DateTimeFunctions.GetDateAsString(System.currentTimeMillis() - millis);
	}

	private static long count(SQLiteDatabase db, String table, String where)
	{
		return DatabaseUtils.queryNumEntries(db, table, where);
	}

	@Test
	public void maintenanceTrimsOldRowsExportCopiesAndDeleteEmpties() throws Exception
	{
		Registry app = Registry.GetInstance();
		DatabaseFramework helper = ConnectionManager.GetDatabaseHelper();
		SQLiteDatabase db = helper.GetWritableDatabase();
		File oldFile = File.createTempFile("binary", ".jpg");
		// Each row is GUID, log time, record time and file path; 'old' lies 9 hours and 8 days
		// back, 'new' 7 hours and 6 days, so the checks below place the retention limits between
		// them.
		for (String[] row : new String[][] { { "old", ago(9 * HOUR), ago(8 * DAY), oldFile.getPath() }, { "new", ago(7 * HOUR), ago(6 * DAY), "" } })
		{
			db.execSQL("INSERT INTO ExceptionsLog (GUID, UpdatedOn) VALUES (?, ?)", new Object[] { row[0], row[1] });
			db.execSQL("INSERT INTO Commands (CommandGUID, CommandTypeID, UpdatedOn) VALUES (?, 1, ?)", new Object[] { row[0], row[2] });
			db.execSQL("INSERT INTO DTCHistory (GUID, Protocol, DTCCode, Occurrences, UpdatedOn) VALUES (?, 1, 'P0100', 1, ?)", new Object[] { row[0], row[2] });
			// Only the old binary row points at a real file, which maintenance is expected to
			// delete.
			db.execSQL("INSERT INTO Binaries (GUID, CompanyID, TypeID, Entity, EntityGUID, CreatedOn, CreatedBy, Uploaded, LocalPath, UpdatedOn) VALUES (?, 1, 1, 1, 'e', 0, 0, 1, ?, ?)", new Object[] { row[0], row[3], row[2] });
		}
		for (int i = 0; i < 5; i++)
			db.execSQL("INSERT INTO Tracker (EventID, Latitude, Longitude, Provider, Message, CreatedOn) VALUES (9, 0, 0, 0, 'm', 0)");
		LocationService service = Robolectric.buildService(LocationService.class).create().get();
		// The service's last message ID is set to 5 and the buffer to 2; the assertion below
		// expects tracker IDs 3, 4 and 5 to remain.
		service.lastMessageID = 5;
		LocationService.Settings.MaxCircularBuffer = 2;

		assertTrue(helper.Maintenance());
		// Restored at once, since Settings is static and would carry into other tests.
		LocationService.Settings.MaxCircularBuffer = 5000;
		for (String table : new String[] { "ExceptionsLog", "DTCHistory", "Binaries" })
			assertEquals(table, "new", DatabaseUtils.stringForQuery(db, "SELECT GROUP_CONCAT(GUID) FROM " + table + " WHERE GUID IN ('old', 'new')", null));
		assertEquals("new", DatabaseUtils.stringForQuery(db, "SELECT GROUP_CONCAT(CommandGUID) FROM Commands", null));
		assertEquals("3,4,5", DatabaseUtils.stringForQuery(db, "SELECT GROUP_CONCAT(ID) FROM Tracker", null));
		assertFalse(oldFile.exists());

		// As on a device, <data directory>/data/<package> leads to the app's data folder.
		File data = Files.createTempDirectory("data").toFile();
		new File(data, "data").mkdir();
		Files.createSymbolicLink(new File(data, "data/" + app.getPackageName()).toPath(), app.getDataDir().toPath());
		// Points Environment's data directory at the temp folder through reflection.
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
		assertTrue(helper.ExportDatabase());
		// Exactly one export file is expected, named after the database plus an underscore suffix.
		String[] exported = new File(Registry.LOGS_FOLDER).list();
		assertEquals(1, exported.length);
		assertTrue(exported[0].startsWith(DataBaseHelper.DATABASE_NAME + "_"));

		helper.DeleteDatabase();
		// The handle opened before deletion is expected to see each of these tables empty.
		for (String table : new String[] { "Tracker", "Commands", "Binaries", "DTCHistory" })
			assertEquals(table, 0, count(db, table, null));
	}

	@Test
	public void aNewVersionRebuildsEveryTable() throws Exception
	{
		ConnectionManager.GetDatabaseHelper().GetWritableDatabase().execSQL("INSERT INTO Tracker (EventID, Latitude, Longitude, Provider, Message, CreatedOn) VALUES (9, 0, 0, 0, 'm', 0)");
		// An anonymous subclass opens the same database at the next version, which is expected to
		// drop the tracker row inserted above and leave every listed table empty.
		SQLiteDatabase db = new DatabaseFramework(DataBaseHelper.DATABASE_NAME, DataBaseHelper.DATABASE_VERSION + 1) {}.GetWritableDatabase();
		for (String table : new String[] { "SyncObjects", "Tracker", "MobileActions", "Settings", "DTCHistory" })
			assertEquals(table, 0, count(db, table, null));
	}
}
