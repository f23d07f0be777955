// Stand-in for the messaging library's Deferrer, written from its callers: runs a callback later on
// a background thread.
package fm;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Deferrer
{
	private static ScheduledExecutorService _scheduler = Executors.newSingleThreadScheduledExecutor(runnable ->
	{
		Thread thread = new Thread(runnable, "fm.Deferrer");
		thread.setDaemon(true);
		return thread;
	});

	public static void defer(SingleAction<Object> callback, int timeout, Object state)
	{
		_scheduler.schedule(() -> callback.invoke(state), timeout, TimeUnit.MILLISECONDS);
	}
}
