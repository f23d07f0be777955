/*
 * Pairs each tracking event with a numeric id and a short text code. GetEventCode maps an id back
 * to its code.
 */
package gps;

/**
 * Tracking events: eventID is stored in Tracker.EventID, the code is the reason field of the
 * tracker message.
 */
public enum enumGPSEvent
{
	UNDEFINED(0, "UND"),
	LOGIN(1, "LIN"),
	LOGOUT(2, "LOUT"),
	BOOT_COMPLETED(3, "BOOT"),
	GPS_PROV_ENABLED(4, "GPSON"),
	GPS_PROV_DISABLED(5, "GPSOFF"),
	GPS_LOST(6, "GPSLOST"),
	IGNITION_ON(7, "IGNON"),
	IGNITION_OFF(8, "IGNOFF"),
	TRAVEL_START(9, "TSTART"),
	TRAVEL_STOP(10, "TSTOP"),
	MOVING(11, "MOV"),
	HEARTBEAT(12, "HB"),
	TURNBYTURN(13, "TURN"),
	SPEEDING_START(14, "SPDSTART"),
	SPEEDING_END(15, "SPDEND"),
	IDLING_START(16, "IDLESTART"),
	IDLING_END(17, "IDLEEND"),
	POI_IN(18, "POIIN"),
	POI_OUT(19, "POIOUT"),
	MANUAL_PASSENGER_COUNTER(20, "MPC");

	public final int eventID;
	private final String code;

	enumGPSEvent(int eventID, String code)
	{
		this.eventID = eventID;
		this.code = code;
	}

	/**
	 * Decimal text of the id, for example "18" for POI_IN.
	 */
	public String getEventID_AsString()
	{
		return String.valueOf(eventID);
	}

	public static String GetEventCode(int eventID)
	{
		// Linear scan over every constant. An id no constant carries, such as 99, falls through to
		// UNDEFINED's "UND".
		for (enumGPSEvent e : values())
			if (e.eventID == eventID)
				return e.code;
		return UNDEFINED.code;
	}
}
