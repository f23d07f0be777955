/*
 * Drives LocationOnDemand.GetLocation through its three answers: NOTGPS with location off, TIMEOUT
 * with no fix, and OK with a recent or newly delivered fix, plus the reverse-geocoded address from
 * GMapGeocoder against StubServers. Each request's callback puts {result, location, address} on a
 * one-slot queue that the test polls. A fix comes either from LocationService's best location, set
 * beforehand, or from one simulated on the shadow LocationManager while the service runs.
 */
package gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import general.Registry;

import googleMaps.GMapGeocoder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubhost.StubServers;

@RunWith(RobolectricTestRunner.class)
public class LocationOnDemandTest
{
	private final Registry app = Registry.GetInstance();
	/**
	 * With capacity 1, each request must be read before the next arrives, since add() on a full
	 * ArrayBlockingQueue throws.
	 */
	private final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(1);

	@Before
	public void servers() throws Exception
	{
		StubServers.start();
		// Clears the static best location so one test's fix cannot answer the next request at
		// once.
		LocationService.currentBestLocation = null;
	}

	private Object[] onDemand(int timeout, boolean withAddress) throws Exception
	{
		new LocationOnDemand().GetLocation(app, timeout, withAddress, (result, location, address) -> answers.add(new Object[] { result, location, address }));
		// Allows 15 s beyond the requested timeout for the answer to arrive; null means no
		// callback came.
		return answers.poll(timeout + 15000, TimeUnit.MILLISECONDS);
	}

	private static String Street(beAddress address)
	{
		return address.Address1 + "|" + address.City + "|" + address.State + "|" + address.PostalCode + "|" + address.CountryCode;
	}

	@Test
	public void reverseGeocodingGivesTheNearestPlaceOrNull()
	{
		beAddress address = new GMapGeocoder().ReverseGeocoding(40.7581, -73.9856);
		assertEquals("1560 Broadway Manhattan|New York|New York|10036|US", Street(address));
		assertEquals(40.7581, address.Latitude, 0);
		// A point at (0, 0) is expected to match no place, giving null rather than an empty
		// address.
		assertNull(new GMapGeocoder().ReverseGeocoding(0, 0));
	}

	@Test
	public void answersNotGPSWithoutProvidersTimeoutWithoutAFixAndARecentLocationAtOnce() throws Exception
	{
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(false);
		assertEquals(LocationOnDemand.enumLocationOnDemandResult.NOTGPS, onDemand(500, false)[0]);

		shadowOf(manager).setLocationEnabled(true);
		long asked = System.currentTimeMillis();
		assertEquals(LocationOnDemand.enumLocationOnDemandResult.TIMEOUT, onDemand(500, false)[0]);
		// Proves TIMEOUT is not given early: the full 500 ms must have passed.
		assertTrue(System.currentTimeMillis() - asked >= 500);

		Location bogota = new Location(LocationManager.GPS_PROVIDER);
		bogota.setLatitude(4.653421);
		bogota.setLongitude(-74.14515);
		bogota.setAccuracy(8);
		bogota.setTime(System.currentTimeMillis());
		LocationService.SetCurrentBestLocation(bogota);
		// A best location stamped just now counts as recent, so OK comes back with that same
		// object without waiting out the 60 s timeout.
		Object[] answer = onDemand(60000, true);
		assertEquals(LocationOnDemand.enumLocationOnDemandResult.OK, answer[0]);
		assertSame(bogota, answer[1]);
		assertEquals("6A-35 Avenida Ciudad de Cali Kennedy|Bogota|Bogota D.C.|110851|CO", Street((beAddress) answer[2]));

		// A new service's GetAddress(true) is expected to use the same static best location,
		// carrying its latitude and accuracy into the address.
		beAddress address = Robolectric.buildService(LocationService.class).create().get().GetAddress(true);
		assertEquals(4.653421, address.Latitude, 0);
		assertEquals(8, address.Accuracy, 0);
		assertEquals("6A-35 Avenida Ciudad de Cali Kennedy|Bogota|Bogota D.C.|110851|CO", Street(address));
	}

	/** Asks with the tracking service running and feeds the fix each second until the answer comes, for up to 10 s. */
	private Object[] answerToAFixDuringTheWait(int timeout, boolean withAddress, String provider) throws Exception
	{
		Robolectric.buildService(LocationService.class).create();
		Location candelaria = new Location(provider);
		candelaria.setLatitude(4.598056);
		candelaria.setLongitude(-74.075833);
		candelaria.setAccuracy(6);
		candelaria.setTime(System.currentTimeMillis());
		new LocationOnDemand().GetLocation(app, timeout, withAddress, (result, location, address) -> answers.add(new Object[] { result, location, address }));
		Object[] answer = null;
		// The fix is sent again each second so a listener registered after an earlier send still
		// gets one; the loop ends at the first answer.
		for (int second = 0; second < 10 && answer == null; second++)
		{
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(candelaria);
			answer = answers.poll(1, TimeUnit.SECONDS);
		}
		return answer;
	}

	@Test
	public void aFixDuringTheWaitAnswersOKWithThatFixAndItsAddress() throws Exception
	{
		Object[] answer = answerToAFixDuringTheWait(15000, true, LocationManager.GPS_PROVIDER);
		assertEquals(LocationOnDemand.enumLocationOnDemandResult.OK, answer[0]);
		assertEquals(4.598056, ((Location) answer[1]).getLatitude(), 0);
		assertEquals("7-50 Carrera 7 La Candelaria|Bogota|Bogota D.C.|111711|CO", Street((beAddress) answer[2]));
	}

	@Test
	public void aFixAnswersOKWithNoTimeout() throws Exception
	{
		// A timeout of 0 must not give an immediate TIMEOUT: the fix fed afterwards still yields
		// OK.
		assertEquals(LocationOnDemand.enumLocationOnDemandResult.OK, answerToAFixDuringTheWait(0, false, LocationManager.GPS_PROVIDER)[0]);
	}

	@Test
	public void aFixAnswersOKWithOnlyTheNetworkProvider() throws Exception
	{
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// With GPS disabled, the answer must come from a network fix, so the request cannot depend
		// on GPS alone.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Object[] answer = answerToAFixDuringTheWait(3000, false, LocationManager.NETWORK_PROVIDER);
		assertEquals(LocationOnDemand.enumLocationOnDemandResult.OK, answer[0]);
		assertEquals(LocationManager.NETWORK_PROVIDER, ((Location) answer[1]).getProvider());
	}
}
