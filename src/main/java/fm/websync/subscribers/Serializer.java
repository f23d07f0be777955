/*
 * Converts between JSON and two subscriber types: a map from channel name to its subscribed
 * clients, and a SubscriberChange holding a client and a subscribe or unsubscribe type. Each
 * direction hands the generic fm.Serializer a factory for the empty target plus a per-key callback
 * that fills it or writes it out. Every callback wrapper discards exceptions, so a malformed entry
 * is silently left out rather than failing the whole conversion.
 */
package fm.websync.subscribers;

class Serializer
{
	static java.util.HashMap<String, fm.websync.SubscribedClient[]> createSubscribedClients()
	{
		return new java.util.HashMap<String, fm.websync.SubscribedClient[]>();
	}
	
	static SubscriberChange createSubscriberChange()
	{
		return new SubscriberChange();
	}
	
	/**
	 * Each JSON key is a channel and its value a JSON array of clients. If fromJsonMultiple throws
	 * for one entry, put is never reached and the wrapper discards the exception, so only that
	 * channel is missing from the result.
	 */
	public static java.util.HashMap<String, fm.websync.SubscribedClient[]> deserializeSubscribedClients(String json) throws Exception
	{
		return fm.Serializer.deserializeObject(json, 
			new fm.EmptyFunction<java.util.HashMap<String, fm.websync.SubscribedClient[]>>()
			{
				public java.util.HashMap<String, fm.websync.SubscribedClient[]> invoke()
				{
					try
					{
						return Serializer.createSubscribedClients();
					}
					catch (Exception ex)
					{
						return null;
					}
				}
			},
			new fm.DeserializeCallback<java.util.HashMap<String, fm.websync.SubscribedClient[]>>()
			{
				public void invoke(java.util.HashMap<String, fm.websync.SubscribedClient[]> target, String key, String value)
				{
					try
					{
						Serializer.deserializeSubscribedClientsCallback(target, key, value);
					}
					catch (Exception ex)
					{
					}
				}
			}
		);
	}
	
	static void deserializeSubscribedClientsCallback(java.util.HashMap<String, fm.websync.SubscribedClient[]> target, String key, String value) throws Exception
	{
		(fm.HashMapExtensions.getItem(target)).put(key, fm.websync.SubscribedClient.fromJsonMultiple(value));
	}
	
	/**
	 * Same pattern as the map above, but using the serializer's fast object path and a
	 * SubscriberChange as the target.
	 */
	public static SubscriberChange deserializeSubscriberChange(String json) throws Exception
	{
		return fm.Serializer.deserializeObjectFast(json, new fm.EmptyFunction<SubscriberChange>()
		{
			public SubscriberChange invoke()
			{
				try
				{
					return Serializer.createSubscriberChange();
				}
				catch (Exception ex)
				{
					return null;
				}
			}
		},
		new fm.DeserializeCallback<SubscriberChange>()
		{
			public void invoke(SubscriberChange target, String key, String value)
			{
				try
				{
					Serializer.deserializeSubscriberChangeCallback(target, key, value);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}
	
	/**
	 * Only the keys client and type are read; a null key or any other key leaves the target
	 * unchanged.
	 */
	static void deserializeSubscriberChangeCallback(SubscriberChange target, String key, String value) throws Exception
	{
		if (key != null)
		{
			if (key == null ? key == "client" : key.equals("client"))
			{
				target.setClient(fm.websync.SubscribedClient.fromJson(value));
			}
			else if (key == null ? key == "type" : key.equals("type"))
			{
				target.setType(deserializeSubscriberChangeType(value));
			}
		}
	}
	
	/**
	 * The JSON string "subscribe" gives Subscribe and "unsubscribe" gives Unsubscribe; any other
	 * value throws, which the wrapper at the caller discards, so the change keeps its default
	 * type.
	 */
	public static SubscriberChangeType deserializeSubscriberChangeType(String json) throws Exception
	{
		String value = fm.Serializer.deserializeString(json);
		
		if (value.equals("subscribe"))
		{
			return SubscriberChangeType.Subscribe;
		}
		else if (value.equals("unsubscribe"))
		{
			return SubscriberChangeType.Unsubscribe;
		}
		else
		{
			throw new Exception("Unknown subscriber change type.");
		}
	}
	
	public Serializer()
	{
		super();
	}
	
	/**
	 * Writes one JSON entry per channel key, whose value is the clients array encoded by
	 * toJsonMultiple.
	 */
	public static String serializeSubscribedClients(java.util.HashMap<String, fm.websync.SubscribedClient[]> target)
	{
		return fm.Serializer.serializeObject(target, new fm.SerializeCallback<java.util.HashMap<String, fm.websync.SubscribedClient[]>>()
		{
			public void invoke(java.util.HashMap<String, fm.websync.SubscribedClient[]> target, java.util.HashMap<String, String> json)
			{
				try
				{
					Serializer.serializeSubscribedClientsCallback(target, json);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}
	
	static void serializeSubscribedClientsCallback(java.util.HashMap<String, fm.websync.SubscribedClient[]> target, java.util.HashMap<String, String> json)
	{
		for (String key : fm.HashMapExtensions.getKeys(target))
		{
			(fm.HashMapExtensions.getItem(json)).put(key, fm.websync.SubscribedClient.toJsonMultiple(fm.HashMapExtensions.getItem(target).get(key)));
		}
	}
	
	public static String serializeSubscriberChange(SubscriberChange target) throws Exception
	{
		return fm.Serializer.serializeObjectFast(target, new fm.SerializeCallback<SubscriberChange>()
		{
			public void invoke(SubscriberChange target, java.util.HashMap<String, String> json)
			{
				try
				{
					Serializer.serializeSubscriberChangeCallback(target, json);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}
	
	/**
	 * The client entry is left out when there is no client; the type entry is always attempted and
	 * throws for a type other than the two known ones.
	 */
	static void serializeSubscriberChangeCallback(SubscriberChange target, java.util.HashMap<String, String> json) throws Exception
	{
		if (target.getClient() != null)
		{
			(fm.HashMapExtensions.getItem(json)).put("client", fm.websync.SubscribedClient.toJson(target.getClient()));
		}
		
		(fm.HashMapExtensions.getItem(json)).put("type", serializeSubscriberChangeType(target.getType()));
	}
	
	/**
	 * Inverse of deserializeSubscriberChangeType: Subscribe gives "subscribe", Unsubscribe gives
	 * "unsubscribe", and anything else, including null, throws.
	 */
	public static String serializeSubscriberChangeType(SubscriberChangeType value) throws Exception
	{
		String typeName;
		
		if (value == SubscriberChangeType.Subscribe)
		{
			typeName = "subscribe";
		}
		else if (value == SubscriberChangeType.Unsubscribe)
		{
			typeName = "unsubscribe";
		}
		else
		{
			throw new Exception("Unknown subscriber change type.");
		}
		
		return fm.Serializer.serializeString(typeName);
	}
}
