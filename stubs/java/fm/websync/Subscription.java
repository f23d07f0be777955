// Stand-in for the messaging library's Subscription, written from its callers.
package fm.websync;

public class Subscription
{
	private String _channel;
	private String _tag;

	public Subscription(String channel)
	{
		_channel = channel;
	}

	public String getChannel()
	{
		return _channel;
	}

	public void setChannel(String value)
	{
		_channel = value;
	}

	public String getTag()
	{
		return _tag;
	}

	public void setTag(String value)
	{
		_tag = value;
	}
}
