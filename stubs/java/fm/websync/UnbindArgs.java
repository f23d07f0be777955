// Stand-in for the messaging library's UnbindArgs, written from its callers.
package fm.websync;

import fm.SingleAction;

public class UnbindArgs extends BaseInputArgs
{
	Record[] __records;
	private SingleAction<UnbindCompleteArgs> _onComplete;
	private SingleAction<UnbindFailureArgs> _onFailure;
	private SingleAction<UnbindSuccessArgs> _onSuccess;

	public UnbindArgs(Record[] records)
	{
		__records = records;
	}

	public SingleAction<UnbindCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public SingleAction<UnbindFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(SingleAction<UnbindFailureArgs> value)
	{
		_onFailure = value;
	}

	public SingleAction<UnbindSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(SingleAction<UnbindSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public Record[] getRecords()
	{
		return __records;
	}

	public void setOnComplete(SingleAction<UnbindCompleteArgs> value)
	{
		_onComplete = value;
	}
}
