// Stand-in for the messaging library's JoinArgs, written from its callers.
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.BaseInputArgs;

public class JoinArgs extends BaseInputArgs
{
	private String _channel;
	private String[] _channels;
	private SingleAction<JoinCompleteArgs> _onComplete;
	private SingleAction<JoinFailureArgs> _onFailure;
	private SingleAction<JoinReceiveArgs> _onReceive;
	private SingleAction<JoinSuccessArgs> _onSuccess;
	private SingleAction<UserClientJoinArgs> _onUserClientJoin;
	private SingleAction<UserClientLeaveArgs> _onUserClientLeave;
	private SingleAction<UserJoinArgs> _onUserJoin;
	private SingleAction<UserLeaveArgs> _onUserLeave;
	private String _tag;
	private String _userId;
	private String _userNickname;

	public String getChannel()
	{
		return _channel;
	}

	public String[] getChannels()
	{
		return _channels;
	}

	public SingleAction<JoinCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<JoinFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public SingleAction<JoinReceiveArgs> getOnReceive()
	{
		return _onReceive;
	}

	public SingleAction<JoinSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public SingleAction<UserClientJoinArgs> getOnUserClientJoin()
	{
		return _onUserClientJoin;
	}

	public SingleAction<UserClientLeaveArgs> getOnUserClientLeave()
	{
		return _onUserClientLeave;
	}

	public SingleAction<UserJoinArgs> getOnUserJoin()
	{
		return _onUserJoin;
	}

	public SingleAction<UserLeaveArgs> getOnUserLeave()
	{
		return _onUserLeave;
	}

	public String getTag()
	{
		return _tag;
	}

	public String getUserId()
	{
		return _userId;
	}

	public String getUserNickname()
	{
		return _userNickname;
	}

	public JoinArgs(String channel, String userId, String userNickname)
	{
		_channel = channel;
		_channels = new String[] {channel};
		_userId = userId;
		_userNickname = userNickname;
	}

	public void setOnFailure(SingleAction<JoinFailureArgs> value)
	{
		_onFailure = value;
	}

	public void setOnReceive(SingleAction<JoinReceiveArgs> value)
	{
		_onReceive = value;
	}

	public void setOnSuccess(SingleAction<JoinSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public void setOnUserJoin(SingleAction<UserJoinArgs> value)
	{
		_onUserJoin = value;
	}

	public void setOnUserLeave(SingleAction<UserLeaveArgs> value)
	{
		_onUserLeave = value;
	}
}
