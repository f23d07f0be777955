// Host part, not the app: the start. Brings the stand-in servers up, with the UDP tracking server on
// this machine and pref_serverIP/pref_serverPort pointed at it, launches the app's launcher activity
// (as the manifest names it) under Robolectric and builds each service the app asked to start (under
// Robolectric a startService call only records the request), saves a screenshot of the first screen to
// target/screenshot.png, prints the texts the screen shows, then each service with its state. It
// feeds no fixes. Run: mvn -q test -Dtest=StartApp
package stubhost;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import general.Registry;

import gps.LocationService;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import synchronization.SyncAgent;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	private static final int TRACKING_PORT = 10525;

	@Test
	public void start() throws Exception
	{
		StubServers.start();
		new TrackingServer(TRACKING_PORT);
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_serverIP", StubServers.address())
				.putString("pref_serverPort", String.valueOf(TRACKING_PORT)).commit();
		// the app read its settings as Robolectric created it, before the host could set these; it reads them again
		Registry.GetInstance().coreAppInfo.ApplySettings();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		List<Service> services = new ArrayList<>();
		for (Intent asked; (asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			services.add(Robolectric.buildService(Class.forName(asked.getComponent().getClassName()).asSubclass(Service.class), asked).create().startCommand(0, 1).get());
		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png"))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; screenshot: target/screenshot.png; the screen shows:");
		PrintTexts(screen);
		System.out.println("Services the app started (tracking server stand-in at " + StubServers.address() + ":" + TRACKING_PORT + "):");
		for (Service service : services)
			System.out.println("  " + service.getClass().getName() + ": " + State(service));
	}

	private static String State(Service service)
	{
		if (service instanceof LocationService)
			return "tracking " + (((LocationService) service).TRACKING_RUNNING ? "running" : "stopped") + ", GPS started: " + ((LocationService) service).IsGPSStarted();
		if (service instanceof SyncAgent)
			return "sync " + ((SyncAgent) service).SYNCSTATUS;
		return "created";
	}

	private static void PrintTexts(View view)
	{
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				PrintTexts(((ViewGroup) view).getChildAt(i));
	}
}
