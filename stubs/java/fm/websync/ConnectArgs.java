// Stand-in for the messaging library's ConnectArgs, written from its callers.
package fm.websync;

import fm.NullableGuid;
import fm.SingleAction;
import fm.SingleFunction;

public class ConnectArgs extends BaseInputArgs
{
	private boolean _isReconnect;
	private NullableGuid _lastClientId = new NullableGuid(null);
	private NullableGuid _lastSessionId = new NullableGuid(null);
	private SingleAction<ConnectCompleteArgs> _onComplete;
	private SingleAction<ConnectFailureArgs> _onFailure;
	private SingleAction<StreamFailureArgs> _onStreamFailure;
	private SingleAction<ConnectSuccessArgs> _onSuccess;
	private SingleFunction<BackoffArgs, Integer> _retryBackoff = backoffArgs -> Math.min(backoffArgs.getLastTimeout() + 1000, 10000);
	private ConnectRetryMode _retryMode = ConnectRetryMode.Intelligent;

	public boolean getIsReconnect()
	{
		return _isReconnect;
	}

	public void setIsReconnect(boolean value)
	{
		_isReconnect = value;
	}

	public NullableGuid getLastClientId()
	{
		return _lastClientId;
	}

	public void setLastClientId(NullableGuid value)
	{
		_lastClientId = value;
	}

	public NullableGuid getLastSessionId()
	{
		return _lastSessionId;
	}

	public void setLastSessionId(NullableGuid value)
	{
		_lastSessionId = value;
	}

	public SingleAction<ConnectCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<ConnectFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(SingleAction<ConnectFailureArgs> value)
	{
		_onFailure = value;
	}

	public SingleAction<StreamFailureArgs> getOnStreamFailure()
	{
		return _onStreamFailure;
	}

	public void setOnStreamFailure(SingleAction<StreamFailureArgs> value)
	{
		_onStreamFailure = value;
	}

	public SingleAction<ConnectSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(SingleAction<ConnectSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public SingleFunction<BackoffArgs, Integer> getRetryBackoff()
	{
		return _retryBackoff;
	}

	public ConnectRetryMode getRetryMode()
	{
		return _retryMode;
	}
}
