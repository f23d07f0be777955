// Stand-in for the messaging library's Notification, written from its callers.
package fm.websync;

import fm.NullableDate;

public class Notification extends Extensible
{
	private String _dataJson;
	private String _error;
	private boolean _successful;
	private NullableDate _timestamp = new NullableDate(null);
	private boolean _validate;

	public String getDataJson()
	{
		return _dataJson;
	}

	public void setDataJson(String value)
	{
		_dataJson = value;
	}

	public String getError()
	{
		return _error;
	}

	public void setError(String value)
	{
		_error = value;
	}

	public boolean getSuccessful()
	{
		return _successful;
	}

	public void setSuccessful(boolean value)
	{
		_successful = value;
	}

	public NullableDate getTimestamp()
	{
		return _timestamp;
	}

	public void setTimestamp(NullableDate value)
	{
		_timestamp = value;
	}

	public void setValidate(boolean value)
	{
		_validate = value;
	}
}
