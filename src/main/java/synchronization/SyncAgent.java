package synchronization;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Base64;

import dataaccess.ConnectionManager;

import exceptions.ExceptionManager;

import fm.SingleAction;
import fm.UdpReceiveArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSocket;

import general.MainReceiver;
import general.Registry;

import gps.LocationService;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import utilities.Utilities;
import utilities.enumRequestCode;

/**
 * Sends the stored data on a worker thread, one job at a time, and keeps the sync alarms, which
 * MainReceiver hands back by their "Type".
 */
public class SyncAgent extends Service
{
	private static SyncAgent agent;
	/**
	 * Milliseconds between syncs, from "pref_freqSync".
	 */
	public static int Frequency_Sync = 180000;
	/**
	 * Tracker rows sent in one pass; more are sent by the SYNCUDP_TIMER alarm after UDP_RETRY ms.
	 */
	private static final int UDP_BATCH = 50;
	private static final int UDP_RETRY = 30000;
	/**
	 * Milliseconds to wait for the tracking server's next acknowledgement, and for the sync API.
	 */
	private static final int UDP_ACK_TIMEOUT = 2000;
	private static final int HTTP_TIMEOUT = 30000;

	public boolean isConnected = false;
	public volatile beSyncInfo.enumSyncStatus SYNCSTATUS = beSyncInfo.enumSyncStatus.STOPPED;

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final HashMap<String, PendingIntent> timers = new HashMap<String, PendingIntent>();

	public static SyncAgent GetInstance()
	{
		return agent;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		agent = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		StartService(true);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		SYNCSTATUS = beSyncInfo.enumSyncStatus.STOPPED;
		StopTimers();
		worker.shutdown();
		if (agent == this)
			agent = null;
		super.onDestroy();
	}

	/**
	 * Checks the network again and keeps the answer in isConnected.
	 */
	public boolean Connected()
	{
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		isConnected = network != null && network.isConnected();
		return isConnected;
	}

	/**
	 * Starts syncing, with a full sync right away when SyncNow is set, else after Frequency_Sync;
	 * the pending tracker messages go out at once either way.
	 */
	public void StartService(boolean SyncNow)
	{
		SYNCSTATUS = beSyncInfo.enumSyncStatus.STARTED;
		if (SyncNow)
			SyncNowInThread();
		else
		{
			StartTimer("SYNC_TIMER", enumRequestCode.ALARM_SYNC, Frequency_Sync, false);
			SyncUDPInThread();
		}
	}

	/**
	 * Stops sending until StartService, as on a lost connection.
	 */
	public void PauseService()
	{
		SYNCSTATUS = beSyncInfo.enumSyncStatus.PAUSED;
		StopTimers();
	}

	/**
	 * With a delay, stops later through the SYNC_STOPSERVICE alarm. In sleep mode the agent stays,
	 * paused; otherwise it stops.
	 */
	public void StopService(int Delay, boolean SleepMode)
	{
		if (Delay > 0)
		{
			StartTimer("SYNC_STOPSERVICE", enumRequestCode.ALARM_SYNCSTOPSERVICE, Delay, SleepMode);
			return;
		}
		StopTimers();
		if (SleepMode)
			SYNCSTATUS = beSyncInfo.enumSyncStatus.PAUSED;
		else
		{
			SYNCSTATUS = beSyncInfo.enumSyncStatus.STOPPED;
			stopSelf();
		}
	}

	public void SyncNowInThread()
	{
		Execute(new Runnable()
		{
			@Override
			public void run()
			{
				SyncUDP();
				SyncTables();
				SyncBinaries();
				if (SYNCSTATUS == beSyncInfo.enumSyncStatus.STARTED)
					StartTimer("SYNC_TIMER", enumRequestCode.ALARM_SYNC, Frequency_Sync, false);
			}
		});
	}

	public void SyncUDPInThread()
	{
		Execute(new Runnable()
		{
			@Override
			public void run()
			{
				SyncUDP();
			}
		});
	}

	public void SyncBinariesInThread()
	{
		Execute(new Runnable()
		{
			@Override
			public void run()
			{
				SyncBinaries();
			}
		});
	}

	private void Execute(Runnable job)
	{
		try
		{
			worker.execute(job);
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "Execute", false);
		}
	}

	/**
	 * Sends the unsent Tracker rows, oldest first, to the tracking server, each with its row ID in
	 * place of "[MESSAGEID]", and marks uploaded those whose ID the server sends back. Rows left
	 * over are retried by the SYNCUDP_TIMER alarm.
	 */
	private void SyncUDP()
	{
		if (SYNCSTATUS != beSyncInfo.enumSyncStatus.STARTED)
			return;

		boolean pending = true;
		ConnectionManager conn = new ConnectionManager();
		UdpSocket socket = null;
		try
		{
			if (Connected())
			{
				conn.GetConnection();
				ArrayList<String> ids = new ArrayList<String>();
				ArrayList<String> messages = new ArrayList<String>();
				Cursor cursor = conn.sqliteDBInstance.rawQuery("SELECT ID, Message FROM Tracker WHERE Uploaded = 0 ORDER BY ID LIMIT " + UDP_BATCH, null);
				try
				{
					while (cursor.moveToNext())
					{
						ids.add(cursor.getString(0));
						messages.add(cursor.getString(1));
					}
				}
				finally
				{
					cursor.close();
				}

				HashSet<String> waiting = new HashSet<String>(ids);
				if (!ids.isEmpty())
				{
					final UdpSocket udp = socket = new UdpSocket(false);
					final LinkedBlockingQueue<String> acks = new LinkedBlockingQueue<String>();
					final UdpReceiveArgs receiveArgs = new UdpReceiveArgs();
					receiveArgs.setOnSuccess(new SingleAction<UdpReceiveSuccessArgs>()
					{
						@Override
						public void invoke(UdpReceiveSuccessArgs e)
						{
							acks.add(new String(e.getBuffer(), StandardCharsets.UTF_8).trim());
							udp.receiveAsync(receiveArgs, null, null, null);
						}
					});
					for (int i = 0; i < ids.size(); i++)
						socket.send(messages.get(i).replace("[MESSAGEID]", ids.get(i)).getBytes(StandardCharsets.UTF_8), LocationService.Settings.ServerIP, LocationService.Settings.ServerPort);
					socket.receiveAsync(receiveArgs, null, null, null);

					String id;
					while (!waiting.isEmpty() && (id = acks.poll(UDP_ACK_TIMEOUT, TimeUnit.MILLISECONDS)) != null)
					{
						if (waiting.remove(id))
						{
							ContentValues values = new ContentValues();
							values.put("Uploaded", 1);
							conn.sqliteDBInstance.update("Tracker", values, "ID = ?", new String[] { id });
						}
					}
				}
				pending = !waiting.isEmpty() || ids.size() == UDP_BATCH;
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "SyncUDP", false);
		}
		finally
		{
			if (socket != null)
				socket.close();
			conn.CloseConnection();
		}

		if (pending && SYNCSTATUS == beSyncInfo.enumSyncStatus.STARTED)
			StartTimer("SYNCUDP_TIMER", enumRequestCode.ALARM_SYNCUDP, UDP_RETRY, false);
	}

	/**
	 * Sends the rows waiting in MobileActions and ExceptionsLog to the sync API and marks uploaded
	 * the ones it took.
	 */
	private void SyncTables()
	{
		if (SYNCSTATUS != beSyncInfo.enumSyncStatus.STARTED || !Connected())
			return;

		for (String table : new String[] { "MobileActions", "ExceptionsLog" })
		{
			ConnectionManager conn = new ConnectionManager();
			try
			{
				conn.GetConnection();
				JSONArray rows = ReadRows(conn, "SELECT * FROM " + table + " WHERE Uploaded = 0");
				if (rows.length() > 0)
					MarkUploaded(conn, table, Upload(table, rows));
			}
			catch (Exception ex)
			{
				ExceptionManager.Publish(ex, getClass().getSimpleName(), "SyncTables", false);
			}
			finally
			{
				conn.CloseConnection();
			}
		}
	}

	/**
	 * Sends each waiting Binaries row whose LocalPath file exists, with the file in "File" (base64),
	 * to the sync API and marks it uploaded once taken; the others are retried by the
	 * SYNCBINARIES_TIMER alarm.
	 */
	private void SyncBinaries()
	{
		if (SYNCSTATUS != beSyncInfo.enumSyncStatus.STARTED || !Connected())
			return;

		boolean pending = false;
		ConnectionManager conn = new ConnectionManager();
		try
		{
			conn.GetConnection();
			JSONArray rows = ReadRows(conn, "SELECT * FROM Binaries WHERE Uploaded = 0");
			for (int i = 0; i < rows.length(); i++)
			{
				JSONObject row = rows.getJSONObject(i);
				File file = new File(row.optString("LocalPath"));
				if (!file.isFile())
					continue;
				byte[] data = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				try
				{
					in.readFully(data);
				}
				finally
				{
					in.close();
				}
				row.put("File", Base64.encodeToString(data, Base64.NO_WRAP));
				JSONArray taken = Upload("Binaries", new JSONArray().put(row));
				MarkUploaded(conn, "Binaries", taken);
				pending |= taken.length() == 0;
			}
		}
		catch (Exception ex)
		{
			pending = true;
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "SyncBinaries", false);
		}
		finally
		{
			conn.CloseConnection();
		}

		if (pending && SYNCSTATUS == beSyncInfo.enumSyncStatus.STARTED)
			StartTimer("SYNCBINARIES_TIMER", enumRequestCode.ALARM_SYNCBINARIES, UDP_RETRY, false);
	}

	private JSONArray ReadRows(ConnectionManager conn, String sql) throws Exception
	{
		JSONArray rows = new JSONArray();
		Cursor cursor = conn.sqliteDBInstance.rawQuery(sql, null);
		try
		{
			while (cursor.moveToNext())
			{
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++)
				{
					int type = cursor.getType(i);
					row.put(cursor.getColumnName(i), type == Cursor.FIELD_TYPE_NULL ? JSONObject.NULL
							: type == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i)
							: type == Cursor.FIELD_TYPE_FLOAT ? (Object) cursor.getDouble(i) : cursor.getString(i));
				}
				rows.put(row);
			}
		}
		finally
		{
			cursor.close();
		}
		return rows;
	}

	/**
	 * Posts the rows as a JSON array to RESTURL followed by the table name; the API answers with
	 * the array of the GUIDs it took.
	 */
	private JSONArray Upload(String table, JSONArray rows) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL(Registry.GetInstance().coreAppInfo.GetRestUrl() + table).openConnection();
		try
		{
			http.setConnectTimeout(HTTP_TIMEOUT);
			http.setReadTimeout(HTTP_TIMEOUT);
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = http.getOutputStream();
			out.write(rows.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("Sync API answered " + http.getResponseCode() + " for " + table);
			return new JSONArray(Utilities.convertInputStreamToString(http.getInputStream()));
		}
		finally
		{
			http.disconnect();
		}
	}

	private void MarkUploaded(ConnectionManager conn, String table, JSONArray guids) throws Exception
	{
		ContentValues values = new ContentValues();
		values.put("Uploaded", 1);
		for (int i = 0; i < guids.length(); i++)
			conn.sqliteDBInstance.update(table, values, "GUID = ?", new String[] { guids.getString(i) });
	}

	private synchronized void StartTimer(String type, enumRequestCode requestCode, long delay, boolean sleepMode)
	{
		Intent intent = new Intent(this, MainReceiver.class);
		intent.putExtra("Type", type);
		intent.putExtra("SleepMode", sleepMode);
		PendingIntent pi = PendingIntent.getBroadcast(this, requestCode.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pi);
		timers.put(type, pi);
	}

	private synchronized void StopTimers()
	{
		AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		for (PendingIntent pi : timers.values())
			manager.cancel(pi);
		timers.clear();
	}
}
