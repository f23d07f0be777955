// Stand-in for the messaging library's Extensions, written from its callers: extension name ->
// raw JSON value.
package fm.websync;

import org.json.JSONTokener;

import java.util.LinkedHashMap;

public class Extensions
{
	private LinkedHashMap<String, String> _values = new LinkedHashMap<String, String>();

	public int getCount()
	{
		return _values.size();
	}

	public String[] getNames()
	{
		return _values.keySet().toArray(new String[0]);
	}

	public String getValueJson(String name)
	{
		return _values.get(name);
	}

	public void setValueJson(String name, String valueJson, boolean validate) throws Exception
	{
		if (validate && valueJson != null)
		{
			new JSONTokener(valueJson).nextValue();
		}
		_values.put(name, valueJson);
	}
}
