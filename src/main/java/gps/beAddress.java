package gps;

public class beAddress
{
	public double Latitude, Longitude, Altitude;
	public float Accuracy;
	public String Provider;
	public long GpsTime;
	/**
	 * Set by the geocoding thread while the caller polls it.
	 */
	public volatile boolean ReverseGeocoding = false;
	public String Address1 = "", City = "", State = "", PostalCode = "", CountryCode = "";
}
