// Stand-in for the messaging library's BackoffArgs, written from its callers.
package fm.websync;

public class BackoffArgs
{
	private int _index;
	private int _lastTimeout;

	public void setIndex(int value)
	{
		_index = value;
	}

	public int getLastTimeout()
	{
		return _lastTimeout;
	}

	public void setLastTimeout(int value)
	{
		_lastTimeout = value;
	}
}
