// Stand-in for the messaging library's DeferredStreamState, written from its callers.
package fm.websync;

public class DeferredStreamState
{
	private ConnectArgs _connectArgs;
	private boolean _receivedMessages;

	public ConnectArgs getConnectArgs()
	{
		return _connectArgs;
	}

	public void setConnectArgs(ConnectArgs value)
	{
		_connectArgs = value;
	}

	public boolean getReceivedMessages()
	{
		return _receivedMessages;
	}

	public void setReceivedMessages(boolean value)
	{
		_receivedMessages = value;
	}
}
