/*
 * Maps each alarm to a fixed integer, read through getValue, so each alarm's pending intent gets a
 * code of its own.
 */
package utilities;

/**
 * Request codes of the alarms' pending intents, one each.
 */
public enum enumRequestCode
{
	ALARM_GPSTIMEOUT(100),
	ALARM_GPSWAKEUP(101),
	ALARM_TRAVELSTOP(102),
	ALARM_IDLING(103),
	ALARM_HEARTBEAT(104),
	ALARM_POISMONITOR(105),
	ALARM_PASSENGERCOUNTER(106),
	/**
	 * Sync alarms take a separate range from 110.
	 */
	ALARM_SYNC(110),
	ALARM_SYNCUDP(111),
	ALARM_SYNCBINARIES(112),
	ALARM_SYNCSTOPSERVICE(113);

	private final int value;

	enumRequestCode(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
