// Stand-in for the messaging library's ManagedThread, written from its callers.
package fm;

public class ManagedThread
{
	public static String currentThreadId()
	{
		return String.valueOf(Thread.currentThread().getId());
	}
}
