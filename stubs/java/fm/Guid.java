// Stand-in for the messaging library's Guid, written from its callers.
package fm;

import java.util.UUID;

public class Guid
{
	public static Guid empty = new Guid(new UUID(0, 0));

	private UUID _value;

	Guid(UUID value)
	{
		_value = value;
	}

	public static Guid newGuid()
	{
		return new Guid(UUID.randomUUID());
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Guid && ((Guid)other)._value.equals(_value);
	}

	@Override
	public int hashCode()
	{
		return _value.hashCode();
	}

	@Override
	public String toString()
	{
		return _value.toString();
	}
}
