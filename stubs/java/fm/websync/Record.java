// Stand-in for the messaging library's Record, written from its callers: a key with a raw JSON value.
package fm.websync;

public class Record
{
	private String _key;
	private String _valueJson;
	private boolean _private;
	private boolean _validate;

	public Record(String key)
	{
		_key = key;
	}

	public Record(String key, String valueJson)
	{
		_key = key;
		_valueJson = valueJson;
	}

	public Record duplicate()
	{
		Record record = new Record(_key, _valueJson);
		record._private = _private;
		return record;
	}

	public String getKey()
	{
		return _key;
	}

	public void setKey(String value)
	{
		_key = value;
	}

	public boolean getPrivate()
	{
		return _private;
	}

	public void setPrivate(boolean value)
	{
		_private = value;
	}

	public String getValueJson()
	{
		return _valueJson;
	}

	public void setValueJson(String value)
	{
		_valueJson = value;
	}

	public void setValidate(boolean value)
	{
		_validate = value;
	}
}
