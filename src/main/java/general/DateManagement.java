/*
 * Current time as milliseconds since the epoch, which is UTC-based.
 */
package general;

public class DateManagement
{
	public static long UTCDateNowLong()
	{
		return System.currentTimeMillis();
	}
}
