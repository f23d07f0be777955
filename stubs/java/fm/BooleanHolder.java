// Stand-in for the messaging library's BooleanHolder, written from its callers.
package fm;

public class BooleanHolder
{
	private boolean _value;

	public boolean getValue()
	{
		return _value;
	}

	public void setValue(boolean value)
	{
		_value = value;
	}
}
