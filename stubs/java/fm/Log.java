// Stand-in for the messaging library's Log, written from its callers.
package fm;

public class Log
{
	public static void debug(String message)
	{
		android.util.Log.d("fm", message);
	}

	public static void warn(String message)
	{
		android.util.Log.w("fm", message);
	}
}
