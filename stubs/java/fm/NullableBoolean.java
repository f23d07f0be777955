// Stand-in for the messaging library's NullableBoolean, written from its callers.
package fm;

public class NullableBoolean
{
	private Boolean _value;

	public NullableBoolean()
	{
	}

	public NullableBoolean(Boolean value)
	{
		_value = value;
	}

	public boolean getHasValue()
	{
		return _value != null;
	}

	public boolean hasValue()
	{
		return _value != null;
	}

	public boolean getValue()
	{
		return _value != null && _value;
	}
}
