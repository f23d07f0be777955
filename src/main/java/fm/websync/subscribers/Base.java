/*
 * Reads and writes a map from channel to its subscribed clients, stored as JSON under the
 * fm.subscribers extension of an Extensible object. Reading throws when the serializer yields
 * null, rather than returning an empty map.
 */
package fm.websync.subscribers;

public abstract class Base
{
	/**
	 * Prepended to a channel to form its subscribers channel, so /chat becomes
	 * /fm/subscribers/chat.
	 */
	public static String _subscribersChannelPrefix = "/fm/subscribers";
	public static String _subscribersExtensionName = "fm.subscribers";
	
	public static java.util.HashMap<String, fm.websync.SubscribedClient[]> getSubscribedClients(fm.websync.Extensible target) throws Exception
	{
		java.util.HashMap<String, fm.websync.SubscribedClient[]> subscribedClients = Serializer.deserializeSubscribedClients(target.getExtensionValueJson(_subscribersExtensionName));
		
		if (subscribedClients == null)
		{
			throw new Exception("Subscribed clients could not be parsed.");
		}
		
		return subscribedClients;
	}
	
	public static void setSubscribedClients(fm.websync.Extensible target, java.util.HashMap<String, fm.websync.SubscribedClient[]> value) throws Exception
	{
		target.setExtensionValueJson(_subscribersExtensionName, Serializer.serializeSubscribedClients(value));
	}
}
