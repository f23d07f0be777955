// Stand-in for the messaging library's BindSuccessArgs, written from its callers.
package fm.websync;

public class BindSuccessArgs extends BaseOutputArgs
{
	Record[] __records;
	private boolean _isRebind;

	public Record[] getRecords()
	{
		return __records;
	}

	public void setIsRebind(boolean value)
	{
		_isRebind = value;
	}
}
