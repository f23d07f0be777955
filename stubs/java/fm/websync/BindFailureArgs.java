// Stand-in for the messaging library's BindFailureArgs, written from its callers.
package fm.websync;

public class BindFailureArgs extends BaseFailureArgs
{
	Record[] __records;
	private boolean _isRebind;

	public void setIsRebind(boolean value)
	{
		_isRebind = value;
	}
}
