// Stand-in for the messaging library's NullableDate, written from its callers.
package fm;

import java.util.Date;

public class NullableDate
{
	private Date _value;

	public NullableDate(Date value)
	{
		_value = value;
	}

	public boolean getHasValue()
	{
		return _value != null;
	}

	public Date getValue()
	{
		return _value;
	}
}
