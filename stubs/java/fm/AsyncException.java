// Stand-in for the messaging library's AsyncException, written from its callers: rethrows an
// unhandled callback exception on its own thread.
package fm;

public class AsyncException
{
	public static void asyncThrow(Exception exception, String stack)
	{
		new Thread(() ->
		{
			throw new RuntimeException(stack, exception);
		}).start();
	}
}
