// Stand-in for the messaging library's NullableInteger, written from its callers.
package fm;

public class NullableInteger
{
	private Integer _value;

	public NullableInteger(Integer value)
	{
		_value = value;
	}

	public boolean getHasValue()
	{
		return _value != null;
	}

	public int getValue()
	{
		return _value == null ? 0 : _value;
	}
}
