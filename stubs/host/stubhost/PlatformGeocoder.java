// Host part, not the app: stands in for the platform's geocoding service, which answers
// android.location.Geocoder on a device and which the host lacks. getFromLocation answers from the
// places in stubs/data/places.json by GeocodingApi's rule: the nearest place within 1 km, else no
// address, after the wait (in milliseconds) that the system property DELAY_MILLIS names, if any.
// Registered for every Robolectric run by the shadows key of robolectric.properties.
package stubhost;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class PlatformGeocoder
{
	/** With this system property set, each lookup first waits that many milliseconds, as on a slow network. */
	public static final String DELAY_MILLIS = "stub.geocoder.millis";

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException
	{
		List<Address> addresses = new ArrayList<>();
		try
		{
			Thread.sleep(Long.getLong(DELAY_MILLIS, 0));
			JSONObject place = GeocodingApi.Nearest(latitude, longitude);
			if (place == null || maxResults < 1)
				return addresses;
			Address address = new Address(Locale.getDefault());
			JSONArray components = place.getJSONArray("address_components");
			for (int i = 0; i < components.length(); i++)
			{
				JSONObject component = components.getJSONObject(i);
				String type = component.getJSONArray("types").getString(0), name = component.getString("long_name");
				if (type.equals("street_number"))
					address.setFeatureName(name);
				else if (type.equals("locality"))
					address.setLocality(name);
				else if (type.equals("administrative_area_level_1"))
					address.setAdminArea(name);
			}
			addresses.add(address);
			return addresses;
		}
		catch (Exception e)
		{
			throw new IOException("geocoding failed", e);
		}
	}
}
