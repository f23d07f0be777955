/*
 * Three GPS signal states, with no values or methods attached.
 */
package gps;

public enum enumGPSSignalStatus
{
	UNDEFINED,
	GPS_FIX,
	GPS_LOST
}
