// Stand-in for the messaging library's BaseFailureArgs, written from its callers.
package fm.websync;

public abstract class BaseFailureArgs extends BaseOutputArgs
{
	private Exception _exception;
	private boolean _retry;

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}

	public boolean getRetry()
	{
		return _retry;
	}

	public void setRetry(boolean value)
	{
		_retry = value;
	}
}
