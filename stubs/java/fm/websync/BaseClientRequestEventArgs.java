// Stand-in for the messaging library's BaseClientRequestEventArgs, written from its callers.
package fm.websync;

public abstract class BaseClientRequestEventArgs extends BaseClientEventArgs
{
	private boolean _cancel;

	public boolean getCancel()
	{
		return _cancel;
	}
}
