package general;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFunctions
{
	/**
	 * UTC, in the form SQLite's datetime() reads, so it compares with datetime('now').
	 */
	public static String GetDateAsString(long millis)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/**
	 * Local time, for display.
	 */
	public static String GetDateAsString(long millis, String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}
}
