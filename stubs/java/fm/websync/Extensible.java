// Stand-in for the messaging library's Extensible, written from its callers.
package fm.websync;

import fm.Dynamic;

public abstract class Extensible extends Dynamic
{
	private Extensions _extensions = new Extensions();

	public void copyExtensions(Extensible other) throws Exception
	{
		for (String name : other.getExtensions().getNames())
		{
			_extensions.setValueJson(name, other.getExtensions().getValueJson(name), false);
		}
	}

	public String getExtensionValueJson(String name)
	{
		return _extensions.getValueJson(name);
	}

	public void setExtensionValueJson(String name, String valueJson) throws Exception
	{
		_extensions.setValueJson(name, valueJson, true);
	}

	public Extensions getExtensions()
	{
		return _extensions;
	}

	public void setExtensions(Extensions value)
	{
		_extensions = value;
	}
}
