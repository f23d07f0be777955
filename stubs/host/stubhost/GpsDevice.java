// Host part, not the app: stands in for the device's GPS receiver and accelerometer, which the host
// lacks under Robolectric. Robolectric's LocationManager refuses the GpsStatus API on SDK 35 whatever
// the manifest's target, while a device serves it to an app that targets SDK 30 (as the manifest
// does). This one keeps and removes GpsStatus listeners, tells them on the main looper of the
// satellite status that the host sets, and answers getGpsStatus from it; a provider turned on or off
// sets the location mode as a device does (on, high accuracy, while a provider is on). The device also
// has an accelerometer, whose samples the host sends. Both are registered for every Robolectric run
// (the shadows key of src/test/resources/robolectric.properties).
package stubhost;

import android.content.ContentResolver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@Implements(LocationManager.class)
public class GpsDevice extends ShadowLocationManager
{
	private final Set<GpsStatus.Listener> listeners = new CopyOnWriteArraySet<>();
	private GnssStatus satellites = new GnssStatus.Builder().build();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener)
	{
		listeners.add(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener)
	{
		listeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status)
	{
		return GpsStatus.create(satellites, 0);
	}

	/** The GPS satellites the receiver sees, the first usedInFix of them used in the fix. */
	public void SetSatellites(int inView, int usedInFix)
	{
		GnssStatus.Builder builder = new GnssStatus.Builder();
		for (int svid = 1; svid <= inView; svid++)
			builder.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 35, 45, svid * 30, true, true, svid <= usedInFix, false, 0, false, 0);
		satellites = builder.build();
		Handler main = new Handler(Looper.getMainLooper());
		for (GpsStatus.Listener listener : listeners)
			main.post(() -> listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS));
	}

	@Override
	public void setProviderEnabled(String provider, boolean enabled)
	{
		super.setProviderEnabled(provider, enabled);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		boolean anyOn = !TextUtils.isEmpty(Settings.Secure.getString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
		Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, anyOn ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
	}

	/** The device's accelerometer, present from the first SensorManager of each run. */
	@Implements(SensorManager.class)
	public static class Accelerometer extends ShadowSensorManager
	{
		public Accelerometer()
		{
			if (getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
				addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}

		/** One sample, in m/s² on the device's three axes, to the accelerometer's listeners. */
		public void Sample(float x, float y, float z)
		{
			Sensor sensor = getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z })
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
		}
	}
}
