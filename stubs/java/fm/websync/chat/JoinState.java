// Stand-in for the messaging library's JoinState, written from its callers: how the bind and the
// subscribe of one join came out.
package fm.websync.chat;

import fm.websync.BindFailureArgs;
import fm.websync.BindSuccessArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeSuccessArgs;

class JoinState
{
	private boolean _bindSuccess;
	private BindFailureArgs _bindFailureArgs;
	private SubscribeSuccessArgs _subscribeSuccessArgs;
	private SubscribeFailureArgs _subscribeFailureArgs;

	public BindFailureArgs getBindFailureArgs()
	{
		return _bindFailureArgs;
	}

	public boolean getBindSuccess()
	{
		return _bindSuccess;
	}

	public void updateBindFailure(BindFailureArgs args)
	{
		_bindSuccess = false;
		_bindFailureArgs = args;
	}

	public void updateBindSuccess(BindSuccessArgs args)
	{
		_bindSuccess = true;
	}

	public void updateSubscribeFailure(SubscribeFailureArgs args)
	{
		_subscribeFailureArgs = args;
	}

	public void updateSubscribeSuccess(SubscribeSuccessArgs args)
	{
		_subscribeSuccessArgs = args;
	}
}
