// Stand-in for the messaging library's NullableReconnect, written from its callers.
package fm.websync;

public class NullableReconnect
{
	private Reconnect _value;

	public NullableReconnect()
	{
	}

	public NullableReconnect(Reconnect value)
	{
		_value = value;
	}

	public boolean getHasValue()
	{
		return _value != null;
	}

	public Reconnect getValue()
	{
		return _value;
	}
}
