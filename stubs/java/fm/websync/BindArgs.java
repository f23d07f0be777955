// Stand-in for the messaging library's BindArgs, written from its callers.
package fm.websync;

import fm.NullableBoolean;
import fm.SingleAction;

public class BindArgs extends BaseInputArgs
{
	Record[] __records;
	private NullableBoolean _autoRebind = new NullableBoolean();
	private boolean _isRebind;
	private SingleAction<BindCompleteArgs> _onComplete;
	private SingleAction<BindFailureArgs> _onFailure;
	private SingleAction<BindSuccessArgs> _onSuccess;

	public BindArgs(Record[] records)
	{
		__records = records;
	}

	public NullableBoolean getAutoRebind()
	{
		return _autoRebind;
	}

	public void setAutoRebind(NullableBoolean value)
	{
		_autoRebind = value;
	}

	public boolean getIsRebind()
	{
		return _isRebind;
	}

	public void setIsRebind(boolean value)
	{
		_isRebind = value;
	}

	public SingleAction<BindCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<BindFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(SingleAction<BindFailureArgs> value)
	{
		_onFailure = value;
	}

	public SingleAction<BindSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(SingleAction<BindSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public Record[] getRecords()
	{
		return __records;
	}

	public void setRecords(Record[] value)
	{
		__records = value;
	}

	public void setOnComplete(SingleAction<BindCompleteArgs> value)
	{
		_onComplete = value;
	}
}
