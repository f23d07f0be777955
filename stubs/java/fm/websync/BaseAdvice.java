// Stand-in for the messaging library's BaseAdvice, written from its callers.
package fm.websync;

import fm.NullableInteger;

public class BaseAdvice
{
	private String[] _hosts;
	private NullableInteger _interval = new NullableInteger(null);
	private NullableReconnect _reconnect = new NullableReconnect();

	public String[] getHosts()
	{
		return _hosts;
	}

	public void setHosts(String[] value)
	{
		_hosts = value;
	}

	public NullableInteger getInterval()
	{
		return _interval;
	}

	public void setInterval(NullableInteger value)
	{
		_interval = value;
	}

	public NullableReconnect getReconnect()
	{
		return _reconnect;
	}

	public void setReconnect(NullableReconnect value)
	{
		_reconnect = value;
	}
}
