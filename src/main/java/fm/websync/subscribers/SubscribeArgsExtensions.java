/*
 * Lets a subscriber be told when other clients join or leave its channels. The callbacks are
 * stored as dynamic values on SubscribeArgs by the public setters. A static initializer hooks the
 * Client-wide subscribe and unsubscribe events once, when the class loads. When a subscribe
 * request carries either callback, each channel is paired with its /fm/subscribers channel. The
 * response handler strips those extra channels from what the caller sees, and the end handler
 * routes messages on them to SubscriberChangeCallbacks. Unsubscribe always pairs channels the same
 * way, then drops the extra channels from a per-client cache and detaches their receivers.
 */
package fm.websync.subscribers;

import fm.DoubleAction;
import fm.Global;
import fm.SingleAction;
import fm.StringExtensions;

public abstract class SubscribeArgsExtensions
{
	/**
	 * Dynamic-value keys on SubscribeArgs under which the two callbacks are stored and read back.
	 */
	private static String _onClientSubscribePropertyName = "fm.subscribers.onClientSubscribe";
	private static String _onClientUnsubscribePropertyName = "fm.subscribers.onClientUnsubscribe";
	
	/**
	 * Runs only once, at class initialization, and applies to every Client; exceptions from the
	 * handlers are discarded so a failing handler never reaches the client event.
	 */
	static
	{
		fm.websync.Client.addOnSubscribeRequest(new DoubleAction<fm.websync.Client, fm.websync.ClientSubscribeRequestArgs>()
		{
			public void invoke(fm.websync.Client client, fm.websync.ClientSubscribeRequestArgs args)
			{
				try
				{
					SubscribeArgsExtensions.client_OnSubscribeRequest(client, args);
				}
				catch (Exception ex)
				{
				}
			}
		});
		
		fm.websync.Client.addOnSubscribeResponse(new DoubleAction<fm.websync.Client, fm.websync.ClientSubscribeResponseArgs>()
		{
			public void invoke(fm.websync.Client client, fm.websync.ClientSubscribeResponseArgs args)
			{
				try
				{
					SubscribeArgsExtensions.client_OnSubscribeResponse(client, args);
				}
				catch (Exception ex)
				{
				}
			}
		});
		
		fm.websync.Client.addOnSubscribeEnd(new DoubleAction<fm.websync.Client, fm.websync.ClientSubscribeEndArgs>()
		{
			public void invoke(fm.websync.Client client, fm.websync.ClientSubscribeEndArgs args)
			{
				try
				{
					SubscribeArgsExtensions.client_OnSubscribeEnd(client, args);
				}
				catch (Exception ex)
				{
				}
			}
		});
		
		fm.websync.Client.addOnUnsubscribeRequest(new DoubleAction<fm.websync.Client, fm.websync.ClientUnsubscribeRequestArgs>()
		{
			public void invoke(fm.websync.Client client, fm.websync.ClientUnsubscribeRequestArgs args)
			{
				try
				{
					SubscribeArgsExtensions.client_OnUnsubscribeRequest(client, args);
				}
				catch (Exception ex)
				{
				}
			}
		});
		
		fm.websync.Client.addOnUnsubscribeResponse(new DoubleAction<fm.websync.Client, fm.websync.ClientUnsubscribeResponseArgs>()
		{
			public void invoke(fm.websync.Client client, fm.websync.ClientUnsubscribeResponseArgs args)
			{
				try
				{
					SubscribeArgsExtensions.client_OnUnsubscribeResponse(client, args);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}
	
	/**
	 * Adds only when the cache exists and does not already hold the channel, so repeated
	 * subscribes do not duplicate entries.
	 */
	private static void addToChannelsCache(fm.websync.Client client, String channel)
	{
		java.util.ArrayList<String> channels = getChannelsCache(client);
		
		if (channels != null && (!channels.contains(channel)))
		{
			channels.add(channel);
		}
	}
	
	private static void client_OnSubscribeEnd(fm.websync.Client sender, fm.websync.ClientSubscribeEndArgs args) throws Exception
	{
		// Only a successful subscribe that carried at least one callback sets up receivers.
		if (args.getException() == null)
		{
			SingleAction<ClientSubscribeArgs> onClientSubscribe = getOnClientSubscribe(args.getMethodArgs());
			SingleAction<ClientUnsubscribeArgs> onClientUnsubscribe = getOnClientUnsubscribe(args.getMethodArgs());
			
			if (onClientSubscribe != null || onClientUnsubscribe != null)
			{
				String[] channels = args.getResponse().getChannels();
				
				for (String channel : channels)
				{
					// Each returned channel is prefixed, so /chat is routed through
					// /fm/subscribers/chat.
					String subscribersChannel = StringExtensions.concat(Base._subscribersChannelPrefix, channel);
							
					addToChannelsCache(sender, subscribersChannel);
							
					// A separate callbacks object per channel captures both handlers and the
					// method args' dynamic properties; it is final so the anonymous receiver can
					// use it.
					final SubscriberChangeCallbacks callbacks = new SubscriberChangeCallbacks(onClientSubscribe, onClientUnsubscribe, args.getMethodArgs().getDynamicProperties());
							
					// Messages arriving on the subscribers channel go to the callbacks instead of
					// the normal receive path.
					args.getClient().setCustomOnReceive(subscribersChannel, new SingleAction<fm.websync.SubscribeReceiveArgs>()
					{
						public void invoke(fm.websync.SubscribeReceiveArgs receiveArgs)
						{
							try
							{
								callbacks.onReceive(receiveArgs);
							}
							catch (Exception ex)
							{
							}
						}
					});
				}
			}
		}
	}
	
	private static void client_OnSubscribeRequest(fm.websync.Client sender, fm.websync.ClientSubscribeRequestArgs args) throws Exception
	{
		// The cache is created on the first subscribe request for this client and reused
		// afterwards.
		if (getChannelsCache(sender) == null)
		{
			setChannelsCache(sender, new java.util.ArrayList<String>());
		}
		
		SingleAction<ClientSubscribeArgs> onClientSubscribe = getOnClientSubscribe(args.getMethodArgs());
		SingleAction<ClientUnsubscribeArgs> onClientUnsubscribe = getOnClientUnsubscribe(args.getMethodArgs());
		if (onClientSubscribe != null || onClientUnsubscribe != null)
		{
			// also subscribe to the matching subscribers channel of each requested channel
			java.util.ArrayList<String> channels = new java.util.ArrayList<String>();
			
			// Example: channels ["/a", "/b"] become ["/a", "/fm/subscribers/a", "/b",
			// "/fm/subscribers/b"].
			for (String channel : args.getMethodArgs().getChannels())
			{
				channels.add(channel);
				channels.add(StringExtensions.concat(Base._subscribersChannelPrefix, channel));
			}
			
			args.getMethodArgs().setChannels(channels.toArray(new String[0]));
		}
	}
	
	private static void client_OnSubscribeResponse(fm.websync.Client sender, fm.websync.ClientSubscribeResponseArgs args) throws Exception
	{
		if (args.getException() == null)
		{
			java.util.ArrayList<String> channels = new java.util.ArrayList<String>();
			
			for (String channel : args.getResponse().getChannels())
			{
				// Matching on the prefix plus "/" drops /fm/subscribers/a but keeps a channel such
				// as /fm/subscribersX.
				if (!channel.startsWith(StringExtensions.concat(Base._subscribersChannelPrefix, "/")))
				{
					channels.add(channel);
				}
			}
			
			// Both the method args and the response are rewritten, so the caller sees only the
			// channels it asked for.
			args.getMethodArgs().setChannels(channels.toArray(new String[0]));
			args.getResponse().setChannels(channels.toArray(new String[0]));
		}
	}
	
	private static void client_OnUnsubscribeRequest(fm.websync.Client sender, fm.websync.ClientUnsubscribeRequestArgs args) throws Exception
	{
		java.util.ArrayList<String> channels = new java.util.ArrayList<String>();
		
		// Unlike subscribe, this pairing happens whether or not callbacks were ever set, e.g.
		// ["/a"] becomes ["/a", "/fm/subscribers/a"].
		for (String channel : args.getMethodArgs().getChannels())
		{
			channels.add(channel);
			channels.add(StringExtensions.concat(Base._subscribersChannelPrefix, channel));
		}
		
		args.getMethodArgs().setChannels(channels.toArray(new String[0]));
	}
	
	private static void client_OnUnsubscribeResponse(fm.websync.Client sender, fm.websync.ClientUnsubscribeResponseArgs args) throws Exception
	{
		if (args.getException() == null)
		{
			for (String channel : args.getResponse().getChannels())
			{
				// This check uses the bare prefix, without the trailing "/" used by the filter
				// below.
				if (channel.startsWith(Base._subscribersChannelPrefix))
				{
					removeFromChannelsCache(sender, channel);
					args.getClient().unsetCustomOnReceive(channel);
				}
			}
			
			// Same filtering as in the subscribe response, so the caller sees only its own
			// channels.
			java.util.ArrayList<String> channels = new java.util.ArrayList<String>();
			
			for (String channel : args.getResponse().getChannels())
			{
				if (!channel.startsWith(StringExtensions.concat(Base._subscribersChannelPrefix, "/")))
				{
					channels.add(channel);
				}
			}
			
			args.getMethodArgs().setChannels(channels.toArray(new String[0]));
			args.getResponse().setChannels(channels.toArray(new String[0]));
		}
	}
	
	private static java.util.ArrayList<String> getChannelsCache(fm.websync.Client client)
	{
		// The cache lives as a dynamic value on the client under fm.subscribers.channels, the same
		// key setChannelsCache writes.
		return Global.tryCast(client.getDynamicValue("fm.subscribers.channels"), java.util.ArrayList.class);
	}
	
	/**
	 * The request and end handlers treat a null result from either getter as no callback set.
	 */
	@SuppressWarnings(value = "unchecked")
	public static SingleAction<ClientSubscribeArgs> getOnClientSubscribe(fm.websync.SubscribeArgs subscribeArgs)
	{
		return (SingleAction<ClientSubscribeArgs>)subscribeArgs.getDynamicValue(_onClientSubscribePropertyName);
	}
	
	@SuppressWarnings(value = "unchecked")
	public static SingleAction<ClientUnsubscribeArgs> getOnClientUnsubscribe(fm.websync.SubscribeArgs subscribeArgs)
	{
		return (SingleAction<ClientUnsubscribeArgs>)subscribeArgs.getDynamicValue(_onClientUnsubscribePropertyName);
	}
	
	private static void removeFromChannelsCache(fm.websync.Client client, String channel)
	{
		java.util.ArrayList<String> channels = getChannelsCache(client);
		
		if (channels != null)
		{
			channels.remove(channel);
		}
	}
	
	private static void setChannelsCache(fm.websync.Client client, java.util.ArrayList<String> value)
	{
		client.setDynamicValue("fm.subscribers.channels", value);
	}
	
	/**
	 * Must be set before subscribing, because the request handler checks for the callbacks before
	 * it adds the subscribers channels; returns the args for chaining.
	 */
	public static fm.websync.SubscribeArgs setOnClientSubscribe(fm.websync.SubscribeArgs subscribeArgs, SingleAction<ClientSubscribeArgs> value)
	{
		subscribeArgs.setDynamicValue(_onClientSubscribePropertyName, value);
		return subscribeArgs;
	}
	
	public static fm.websync.SubscribeArgs setOnClientUnsubscribe(fm.websync.SubscribeArgs subscribeArgs, SingleAction<ClientUnsubscribeArgs> value)
	{
		subscribeArgs.setDynamicValue(_onClientUnsubscribePropertyName, value);
		return subscribeArgs;
	}
}
