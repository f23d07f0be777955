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

import dataaccess.ConnectionManager;

import exceptions.ExceptionManager;

import general.MainReceiver;

import gps.LocationService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
	 * place of "[MESSAGEID]", and marks them uploaded. Rows left over are retried by the
	 * SYNCUDP_TIMER alarm.
	 */
	private void SyncUDP()
	{
		if (SYNCSTATUS != beSyncInfo.enumSyncStatus.STARTED)
			return;

		boolean pending = true;
		ConnectionManager conn = new ConnectionManager();
		DatagramSocket socket = null;
		try
		{
			if (Connected())
			{
				conn.GetConnection();
				ArrayList<Long> ids = new ArrayList<Long>();
				ArrayList<String> messages = new ArrayList<String>();
				Cursor cursor = conn.sqliteDBInstance.rawQuery("SELECT ID, Message FROM Tracker WHERE Uploaded = 0 ORDER BY ID LIMIT " + UDP_BATCH, null);
				try
				{
					while (cursor.moveToNext())
					{
						ids.add(cursor.getLong(0));
						messages.add(cursor.getString(1));
					}
				}
				finally
				{
					cursor.close();
				}

				InetAddress server = InetAddress.getByName(LocationService.Settings_2.ServerIP);
				socket = new DatagramSocket();
				for (int i = 0; i < ids.size(); i++)
				{
					String id = String.valueOf(ids.get(i));
					byte[] data = messages.get(i).replace("[MESSAGEID]", id).getBytes("UTF-8");
					socket.send(new DatagramPacket(data, data.length, server, LocationService.Settings_2.ServerPort));
					ContentValues values = new ContentValues();
					values.put("Uploaded", 1);
					conn.sqliteDBInstance.update("Tracker", values, "ID = ?", new String[] { id });
				}
				pending = ids.size() == UDP_BATCH;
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
