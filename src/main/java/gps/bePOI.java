package gps;

public class bePOI
{
	/**
	 * IN on entering the POI's radius, OUT on leaving it, NONE while the position stays on the
	 * same side.
	 */
	public enum enumPOIEvent
	{
		NONE,
		IN,
		OUT
	}

	public long ID;
	public int Entity;
	public int EntityID;
	public double Latitude, Longitude;
	/**
	 * Kilometers.
	 */
	public double Radius;
	/**
	 * Meters from the current location.
	 */
	public double RealDistance;
	public enumPOIEvent Event = enumPOIEvent.NONE;

	public bePOI Copy()
	{
		bePOI poi = new bePOI();
		poi.ID = ID;
		poi.Entity = Entity;
		poi.EntityID = EntityID;
		poi.Latitude = Latitude;
		poi.Longitude = Longitude;
		poi.Radius = Radius;
		poi.RealDistance = RealDistance;
		poi.Event = Event;
		return poi;
	}
}
