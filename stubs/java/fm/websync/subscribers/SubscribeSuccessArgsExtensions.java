// Stand-in for the messaging library's SubscribeSuccessArgsExtensions, written from its callers.
package fm.websync.subscribers;

import fm.websync.SubscribeSuccessArgs;
import fm.websync.SubscribedClient;

import java.util.HashMap;

public abstract class SubscribeSuccessArgsExtensions
{
	public static HashMap<String, SubscribedClient[]> getSubscribedClients(SubscribeSuccessArgs args) throws Exception
	{
		return Base.getSubscribedClients(args);
	}
}
