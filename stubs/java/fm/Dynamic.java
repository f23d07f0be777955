// Stand-in for the messaging library's Dynamic, written from its callers: a property bag, created on first use.
package fm;

import java.util.HashMap;

public class Dynamic
{
	private HashMap<String, Object> _dynamicProperties;

	public HashMap<String, Object> getDynamicProperties()
	{
		if (_dynamicProperties == null)
		{
			_dynamicProperties = new HashMap<String, Object>();
		}
		return _dynamicProperties;
	}

	public void setDynamicProperties(HashMap<String, Object> value)
	{
		_dynamicProperties = value;
	}

	public Object getDynamicValue(String key)
	{
		return getDynamicProperties().get(key);
	}

	public void setDynamicValue(String key, Object value)
	{
		getDynamicProperties().put(key, value);
	}
}
