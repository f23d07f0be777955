/*
 * Feeds push messages to the service by hand under Robolectric, with no Firebase connection, and
 * checks what they leave behind: the notification manager's shadow, the vibrator and media player
 * shadows, and rows in the local SQLite database. receive packs the five string fields the service
 * reads into a Bundle, and rows flattens a query so a whole table compares as one string. The
 * first test expects typ "1" messages to replace a single notification and alert the open screen,
 * and a typ "3" message to be stored in Commands. The second expects expired or malformed messages
 * to leave nothing behind.
 */
package general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;

import dataaccess.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FBNotificationServiceTest
{
	private final Registry app = Registry.GetInstance();
	/**
	 * create() runs the service's onCreate, so onMessageReceived can be called directly in each
	 * test.
	 */
	private final FBNotificationService service = Robolectric.buildService(FBNotificationService.class).create().get();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Every value, the expiry included, is put as a string because a message's data map holds
	 * strings only; the tests pass an empty exp for messages that are not meant to expire.
	 */
	private void receive(String typ, String title, String msg, String extraData, String exp)
	{
		Bundle data = new Bundle();
		data.putString("typ", typ);
		data.putString("title", title);
		data.putString("msg", msg);
		data.putString("extraData", extraData);
		data.putString("exp", exp);
		service.onMessageReceived(new RemoteMessage(data));
	}

	/**
	 * Returns every row as its column values joined by commas, with each row closed by a
	 * semicolon; rows a,b and c,d give "a,b;c,d;", and no rows give the empty string.
	 */
	private String rows(String sql) throws Exception
	{
		ConnectionManager conn = new ConnectionManager();
		conn.GetConnection();
		StringBuilder rows = new StringBuilder();
		// try-with-resources closes the cursor even when reading a column throws.
		try (Cursor cursor = conn.sqliteDBInstance.rawQuery(sql, null))
		{
			while (cursor.moveToNext())
				for (int i = 0; i < cursor.getColumnCount(); i++)
					rows.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? "," : ";");
		}
		return rows.toString();
	}

	@Test
	public void notificationReplacesThePreviousOneAndAlertsTheCurrentScreenAndACommandIsStored() throws Exception
	{
		// the host's part: the device's notification sound and volume, and the media players made for it
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// Registers a 500 ms clip with no preparation delay for the default notification sound, so
		// the shadow player can prepare and play it rather than fail on an unknown data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Collects every player the app creates; the last one is checked because it belongs to the
		// latest message.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AccessBackgroundLocation screen = Robolectric.buildActivity(AccessBackgroundLocation.class).setup().get();

		// The expiry is in seconds, one hour ahead; a clock at 1,000,000,000 ms gives 1,000,000 +
		// 3600 = 1,003,600.
		long later = System.currentTimeMillis() / 1000 + 3600;
		receive("1", "First", "one", "{\"historyID\":\"5\"}", "");
		receive("1", "Bus delayed", "Route 7 runs 10 min late", "{\"historyID\":\"6\"}", String.valueOf(later));
		// Two messages still give one notification, because the second replaces the first under
		// the fixed iNotificationId.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification shown = shadowOf(notifications).getNotification(FBNotificationService.iNotificationId);
		// The channel id is expected to equal the message's typ.
		assertEquals("1", shown.getChannelId());
		assertEquals("Bus delayed", shadowOf(shown).getContentTitle());
		assertEquals("Route 7 runs 10 min late", shadowOf(shown).getContentText());
		assertEquals(app.getPackageName(), shadowOf(shown.contentIntent).getSavedIntent().getPackage());
		// The vibration is read from the open screen's vibrator.
		assertEquals(4000, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(players.get(players.size() - 1).isPlaying());

		// For typ 3, the title carries the command's GUID, and msg is JSON whose cmd and val
		// become CommandTypeID and Command.
		receive("3", "c0ffee00-0000-4000-8000-000000000001", "{\"cmd\": 4, \"val\": \"reboot\"}", "{}", "0");
		assertEquals("c0ffee00-0000-4000-8000-000000000001,4,reboot,2,0;", rows("SELECT CommandGUID, CommandTypeID, Command, Source, Processed FROM Commands"));
	}

	@Test
	public void expiredMessagesAndNonJSONExtraDataAreDropped() throws Exception
	{
		// One minute in the past, in seconds, so both the notification and the command below are
		// already expired.
		long past = System.currentTimeMillis() / 1000 - 60;
		receive("1", "Old", "gone", "{\"historyID\":\"5\"}", String.valueOf(past));
		receive("3", "c0ffee00-0000-4000-8000-000000000002", "{\"cmd\": 4, \"val\": \"reboot\"}", "{}", String.valueOf(past));
		// This message has no expiry, so it is dropped only because extraData is not JSON.
		receive("1", "Broken", "extra", "historyID=5", "");
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals("", rows("SELECT CommandGUID FROM Commands"));
		// The three dropped messages produce exactly one log row, recorded against
		// onMessageReceived.
		assertEquals("FBNotificationService,onMessageReceived;", rows("SELECT ClassName, Method FROM ExceptionsLog"));
	}
}
