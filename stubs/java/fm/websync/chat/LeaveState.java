// Stand-in for the messaging library's LeaveState, written from its callers: how the unbind and
// the unsubscribe of one leave came out.
package fm.websync.chat;

import fm.websync.UnbindFailureArgs;
import fm.websync.UnbindSuccessArgs;
import fm.websync.UnsubscribeFailureArgs;
import fm.websync.UnsubscribeSuccessArgs;

class LeaveState
{
	private boolean _unbindSuccess;
	private boolean _unsubscribeSuccess;
	private UnsubscribeSuccessArgs _unsubscribeSuccessArgs;
	private UnsubscribeFailureArgs _unsubscribeFailureArgs;

	public UnsubscribeFailureArgs getUnsubscribeFailureArgs()
	{
		return _unsubscribeFailureArgs;
	}

	public boolean getUnsubscribeSuccess()
	{
		return _unsubscribeSuccess;
	}

	public UnsubscribeSuccessArgs getUnsubscribeSuccessArgs()
	{
		return _unsubscribeSuccessArgs;
	}

	public void updateUnbindFailure(UnbindFailureArgs args)
	{
		_unbindSuccess = false;
	}

	public void updateUnbindSuccess(UnbindSuccessArgs args)
	{
		_unbindSuccess = true;
	}

	public void updateUnsubscribeFailure(UnsubscribeFailureArgs args)
	{
		_unsubscribeSuccess = false;
		_unsubscribeFailureArgs = args;
	}

	public void updateUnsubscribeSuccess(UnsubscribeSuccessArgs args)
	{
		_unsubscribeSuccess = true;
		_unsubscribeSuccessArgs = args;
	}
}
