// Stand-in for the messaging library's IntegerHolder, written from its callers.
package fm;

public class IntegerHolder
{
	private int _value;

	public IntegerHolder(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	public void setValue(int value)
	{
		_value = value;
	}
}
