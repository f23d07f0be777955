// Stand-in for the messaging library's LeaveArgs, written from its callers.
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.BaseInputArgs;

public class LeaveArgs extends BaseInputArgs
{
	private String _channel;
	private String[] _channels;
	private SingleAction<LeaveCompleteArgs> _onComplete;
	private SingleAction<LeaveFailureArgs> _onFailure;
	private SingleAction<LeaveSuccessArgs> _onSuccess;
	private String _tag;

	public String getChannel()
	{
		return _channel;
	}

	public String[] getChannels()
	{
		return _channels;
	}

	public SingleAction<LeaveCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<LeaveFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public SingleAction<LeaveSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public String getTag()
	{
		return _tag;
	}

	public LeaveArgs(String channel)
	{
		_channel = channel;
		_channels = new String[] {channel};
	}

	public void setOnSuccess(SingleAction<LeaveSuccessArgs> value)
	{
		_onSuccess = value;
	}
}
