// Stand-in for the messaging library's NullableGuid, written from its callers.
package fm;

public class NullableGuid
{
	private Guid _value;

	public NullableGuid(Guid value)
	{
		_value = value;
	}

	public boolean getHasValue()
	{
		return _value != null;
	}

	public Guid getValue()
	{
		return _value;
	}
}
