package gps;

import android.database.Cursor;
import android.location.Location;

import dataaccess.ConnectionManager;

import exceptions.ExceptionManager;

import java.util.ArrayList;
import java.util.HashSet;

import utilities.Utilities;

/**
 * Checks the POIs table against the current location.
 */
public class brGPS
{
	/**
	 * IDs of the POIs the current location is inside.
	 */
	private static final HashSet<Long> insidePOIs = new HashSet<Long>();

	/**
	 * Fills pois with the POIs entered (IN), left (OUT) or still inside (NONE); with AllPOIs every
	 * POI is listed. Returns the ms until the nearest POI edge may be crossed at the current speed,
	 * or -1 when there is no POI or no speed.
	 */
	public long GetPOIsToCalculate(boolean AllPOIs, ArrayList<bePOI> pois)
	{
		Location location = LocationService.currentBestLocation;
		if (location == null)
			return -1;

		double nearestEdge = -1;
		ConnectionManager conn = new ConnectionManager();
		try
		{
			conn.GetConnection();
			Cursor cursor = conn.sqliteDBInstance.rawQuery("SELECT ID, Entity, EntityID, Latitude, Longitude, Radius FROM POIs", null);
			try
			{
				synchronized (insidePOIs)
				{
					while (cursor.moveToNext())
					{
						bePOI poi = new bePOI();
						poi.ID = cursor.getLong(0);
						poi.Entity = cursor.getInt(1);
						poi.EntityID = cursor.getInt(2);
						poi.Latitude = cursor.getDouble(3);
						poi.Longitude = cursor.getDouble(4);
						poi.Radius = cursor.getDouble(5);
						poi.RealDistance = Utilities.getDistanceFromLatLonInMeters(location.getLatitude(), location.getLongitude(), poi.Latitude, poi.Longitude);

						boolean inside = poi.RealDistance <= poi.Radius * 1000;
						boolean wasInside = insidePOIs.contains(poi.ID);
						if (inside && !wasInside)
						{
							poi.Event = bePOI.enumPOIEvent.IN;
							insidePOIs.add(poi.ID);
						}
						else if (!inside && wasInside)
						{
							poi.Event = bePOI.enumPOIEvent.OUT;
							insidePOIs.remove(poi.ID);
						}

						if (AllPOIs || inside || wasInside)
							pois.add(poi);

						double edge = Math.abs(poi.RealDistance - poi.Radius * 1000);
						if (nearestEdge < 0 || edge < nearestEdge)
							nearestEdge = edge;
					}
				}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception ex)
		{
			ExceptionManager.Publish(ex, getClass().getSimpleName(), "GetPOIsToCalculate", false);
			return -1;
		}
		finally
		{
			conn.CloseConnection();
		}

		if (nearestEdge < 0 || !location.hasSpeed() || location.getSpeed() <= 0)
			return -1;
		return Math.max(1000, (long) (nearestEdge / location.getSpeed() * 1000));
	}
}
