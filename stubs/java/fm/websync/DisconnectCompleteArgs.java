// Stand-in for the messaging library's DisconnectCompleteArgs, written from its callers.
package fm.websync;

public class DisconnectCompleteArgs extends BaseOutputArgs
{
	private Exception _exception;

	public void setException(Exception value)
	{
		_exception = value;
	}
}
