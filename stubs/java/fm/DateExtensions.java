// Stand-in for the messaging library's DateExtensions, written from its callers: fields in UTC,
// months 1-12, ticks of 100 ns since 0001-01-01.
package fm;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateExtensions
{
	private static Calendar utc(Date date)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTime(date);
		return calendar;
	}

	public static Date createDate(int year, int month, int day, int hour, int minute, int second)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTime();
	}

	public static int getYear(Date date)
	{
		return utc(date).get(Calendar.YEAR);
	}

	public static int getMonth(Date date)
	{
		return utc(date).get(Calendar.MONTH) + 1;
	}

	public static int getDay(Date date)
	{
		return utc(date).get(Calendar.DAY_OF_MONTH);
	}

	public static int getHour(Date date)
	{
		return utc(date).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date)
	{
		return utc(date).get(Calendar.MINUTE);
	}

	public static int getSecond(Date date)
	{
		return utc(date).get(Calendar.SECOND);
	}

	public static long getTicks(Date date)
	{
		return (date.getTime() + 62135596800000L) * 10000L;
	}

	public static Date getUtcNow()
	{
		return new Date();
	}
}
