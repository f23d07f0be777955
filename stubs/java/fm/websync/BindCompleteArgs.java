// Stand-in for the messaging library's BindCompleteArgs, written from its callers.
package fm.websync;

public class BindCompleteArgs extends BaseOutputArgs
{
	private boolean _isRebind;

	public void setIsRebind(boolean value)
	{
		_isRebind = value;
	}
}
