// Stand-in for the messaging library's MetaChannels, written from its callers: a service call
// goes to the channel under /service.
package fm.websync;

public class MetaChannels
{
	public static String convertChannelToServiced(String channel)
	{
		return "/service" + channel;
	}
}
