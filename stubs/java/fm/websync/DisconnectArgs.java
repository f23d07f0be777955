// Stand-in for the messaging library's DisconnectArgs, written from its callers.
package fm.websync;

import fm.SingleAction;

public class DisconnectArgs extends BaseInputArgs
{
	private SingleAction<DisconnectCompleteArgs> _onComplete;

	public SingleAction<DisconnectCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public void setOnComplete(SingleAction<DisconnectCompleteArgs> value)
	{
		_onComplete = value;
	}
}
