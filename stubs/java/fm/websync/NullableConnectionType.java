// Stand-in for the messaging library's NullableConnectionType, written from its callers.
package fm.websync;

public class NullableConnectionType
{
	private ConnectionType _value;

	public NullableConnectionType(ConnectionType value)
	{
		_value = value;
	}

	public boolean getHasValue()
	{
		return _value != null;
	}

	public ConnectionType getValue()
	{
		return _value;
	}
}
