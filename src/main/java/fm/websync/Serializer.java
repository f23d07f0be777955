/*
 * Converts the websync protocol objects to and from JSON text by handing type-specific factories
 * and per-field callbacks to the generic routines in fm.Serializer. To read, a public deserialize
 * method passes a factory that makes an empty instance and a callback that fm.Serializer calls
 * with each property name and its raw JSON; the callback matches the name and assigns the matching
 * setter. To write, a serialize method passes a callback that fills a name-to-JSON field map,
 * adding only properties that are set. Nested objects such as advice, extensions, records and
 * bound-record maps go back through the same public methods. Every callback wrapper catches and
 * discards exceptions, so one bad field is skipped instead of failing the whole object. All
 * members are static and share no state.
 */
package fm.websync;

import fm.ArrayExtensions;
import fm.DateExtensions;
import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.HashMapExtensions;
import fm.IntegerExtensions;
import fm.IntegerHolder;
import fm.NullableBoolean;
import fm.NullableDate;
import fm.NullableGuid;
import fm.ParseAssistant;
import fm.SerializeCallback;
import fm.StringExtensions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/** 
 The serialization manager for the Advice, BaseAdvice, ConnectionType, Extensions, Message, Notification, NotifyingClient, Publication, PublishingClient, Reconnect, Record, SubscribedClient and Subscription types.
*/
class Serializer
{
	/**
	 * Each create method returns a new, unconfigured instance that serves as the target object
	 * fm.Serializer fills field by field during deserialization.
	 */
	static Advice createAdvice()
	{
		Advice result =new Advice();

		return result;
	}

	static BaseAdvice createBaseAdvice()
	{
		BaseAdvice result =new BaseAdvice();

		return result;
	}

	/**
	 * Starts an empty map that deserializeBoundRecordsCallback fills with one Record per JSON
	 * property.
	 */
	static HashMap<String, Record> createBoundRecords()
	{
		HashMap<String, Record> result =new HashMap<String, Record>();

		return result;
	}

	static Extensions createExtensions()
	{
		Extensions result =new Extensions();

		return result;
	}

	static Message createMessage()
	{
		Message result =new Message();

		return result;
	}

	static Notification createNotification()
	{
		Notification result =new Notification();

		return result;
	}

	static NotifyingClient createNotifyingClient()
	{
		NotifyingClient result =new NotifyingClient();

		return result;
	}

	static Publication createPublication()
	{
		Publication result =new Publication();

		return result;
	}

	static PublishingClient createPublishingClient()
	{
		PublishingClient result =new PublishingClient();

		return result;
	}

	/**
	 * The Record constructor is given the literal "key" and declares Exception; a "key" field in
	 * the JSON later replaces it through setKey in deserializeRecordCallback.
	 */
	static Record createRecord()
		throws Exception
	{
		Record result =new Record("key");

		return result;
	}

	static SubscribedClient createSubscribedClient()
	{
		SubscribedClient result =new SubscribedClient();

		return result;
	}

	/**
	 * The Subscription constructor is given "/" as its channel; a "channel" field in the JSON
	 * replaces it through setChannel in deserializeSubscriptionCallback.
	 */
	private static Subscription createSubscription()
		throws Exception
	{
		Subscription result =new Subscription("/");

		return result;
	}

	/**
	 * Parses one advice object: fm.Serializer makes the instance with createAdvice and passes
	 * every property to deserializeAdviceCallback.
	 */
	public static Advice deserializeAdvice(String json)
		throws Exception
	{
		Advice result =fm.Serializer.deserializeObjectFast(json, 
			new EmptyFunction<Advice>()
			{
				public Advice invoke()
				{
					// The factory wrapper turns any exception from the create method into a null
					// result instead of letting it reach fm.Serializer.
					try
					{
						return Serializer.createAdvice();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<Advice>()
			{
				public void invoke(Advice advice, String name, String json)
				{
					try
					{
						// An exception thrown while handling one property is discarded here, so
						// that property keeps whatever value the factory gave it and the exception
						// never reaches fm.Serializer.
						deserializeAdviceCallback(advice, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	/**
	 * The three transport names hold nested advice objects parsed by deserializeBaseAdvice; Advice
	 * is passed where a BaseAdvice is expected, so any other name falls through to the base
	 * handler and hosts, interval and reconnect at the top level land on the Advice itself.
	 */
	static void deserializeAdviceCallback(Advice advice, String name, String json)
		throws Exception
	{
		if(name.equals("websocket"))
		{
			advice.setWebSocket(deserializeBaseAdvice(json));
		}
		else
		{
			if(name.equals("long-polling"))
			{
				advice.setLongPolling(deserializeBaseAdvice(json));
			}
			else
			{
				if(name.equals("callback-polling"))
				{
					advice.setCallbackPolling(deserializeBaseAdvice(json));
				}
				else
				{
					// Names not claimed here, including unknown ones, get the base-advice
					// handling, which ignores anything it does not recognise.
					deserializeBaseAdviceCallback(advice, name, json);
				}
			}
		}
	}

	/**
	 * Parses a nested per-transport advice object; the same field handler also serves the top
	 * level of a full Advice.
	 */
	public static BaseAdvice deserializeBaseAdvice(String json)
		throws Exception
	{
		BaseAdvice result =fm.Serializer.deserializeObjectFast(json, 
			new EmptyFunction<BaseAdvice>()
			{
				public BaseAdvice invoke()
				{
					try
					{
						return Serializer.createBaseAdvice();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<BaseAdvice>()
			{
				public void invoke(BaseAdvice advice, String name, String json)
				{
					try
					{
						deserializeBaseAdviceCallback(advice, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	static void deserializeBaseAdviceCallback(BaseAdvice advice, String name, String json)
		throws Exception
	{
		// The null-guarded comparisons make a null name fail the "hosts" test and then match none
		// of the later names, so a null name sets nothing; unknown names are ignored in the same
		// way.
		if(name == null? name != "hosts": !name.equals("hosts"))
		{
			if(name == null? name == "interval": name.equals("interval"))
			{
				advice.setInterval(fm.Serializer.deserializeInteger(json));
			}
			else
			{
				if(name == null? name == "reconnect": name.equals("reconnect"))
				{
					// If deserializeReconnect throws for a value it does not know, the exception
					// passes out of this method to the wrapper in deserializeBaseAdvice and is
					// discarded, leaving reconnect unchanged.
					advice.setReconnect(new NullableReconnect(deserializeReconnect(json)));
				}
			}
		}
		else
		{
			advice.setHosts(fm.Serializer.deserializeStringArray(json));
		}
	}

	/**
	 * Uses deserializeObject rather than the Fast variant used for the other types; the result is
	 * a map with one entry per JSON property.
	 */
	public static HashMap<String, Record> deserializeBoundRecords(String json)
		throws Exception
	{
		HashMap<String, Record> result =fm.Serializer.deserializeObject(json, 
			new EmptyFunction<HashMap<String, Record>>()
			{
				public HashMap<String, Record> invoke()
				{
					try
					{
						return Serializer.createBoundRecords();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<HashMap<String, Record>>()
			{
				public void invoke(HashMap<String, Record> boundRecords, String name, String json)
				{
					try
					{
						deserializeBoundRecordsCallback(boundRecords, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	static void deserializeBoundRecordsCallback(HashMap<String, Record> boundRecords, String name, String json)
		throws Exception
	{
		// The property name becomes both the map key and the Record key, and the value is kept as
		// raw JSON text; for example a property "score" with value 5 gives an entry "score"
		// holding a Record whose value JSON is the text 5.
		HashMapExtensions.getItem(boundRecords).put(name, new Record(name, fm.Serializer.deserializeRaw(json)));
	}

	/**
	 * Maps the five known transport names to their enum values; serializeConnectionType performs
	 * the reverse mapping.
	 */
	public static ConnectionType deserializeConnectionType(String json)
		throws Exception
	{
		ConnectionType result;
		String value =fm.Serializer.deserializeString(json);

		if(value.equals("long-polling"))
		{
			result = ConnectionType.LongPolling;
		}
		else
		{
			if(value.equals("callback-polling"))
			{
				result = ConnectionType.CallbackPolling;
			}
			else
			{
				if(value.equals("websocket"))
				{
					result = ConnectionType.WebSocket;
				}
				else
				{
					if(value.equals("iframe"))
					{
						result = ConnectionType.IFrame;
					}
					else
					{
						if(value.equals("flash"))
						{
							result = ConnectionType.Flash;
						}
						else
						{
							// An unrecognised name gives ConnectionType.Unknown rather than an
							// error, unlike deserializeReconnect, which throws on unknown input.
							result = ConnectionType.Unknown;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Parses a JSON array of transport names by hand instead of going through fm.Serializer.
	 */
	public static ConnectionType[] deserializeConnectionTypeArray(String json)
		throws Exception
	{
		ConnectionType[] result =null;

		// Null, empty, the literal text null, and anything shorter than the two bracket characters
		// all give a null array.
		if(StringExtensions.isNullOrEmpty(json) || (json == null? json == "null": json.equals("null")) ||
			StringExtensions.getLength(json) < 2)
		{
			result = null;
		}
		else
		{
			// The text must open with '[' and close with ']'; otherwise the result is null rather
			// than an exception.
			if(json.charAt(0) != '[' || json.charAt(StringExtensions.getLength(json) - 1) != ']')
			{
				result = null;
			}
			else
			{
				// The arguments 1 and length minus 2 select the text between the outer brackets,
				// which is then cut at every comma; for example ["websocket","flash"] gives the
				// pieces "websocket" and "flash", still quoted, which become WebSocket and Flash.
				String[] items =StringExtensions.split(StringExtensions.substring(json, 1, 
							StringExtensions.getLength(json) - 2), new char[] { ',' });

				{
					int index =0;
					int count =0;

					// The output array has one slot per comma-separated piece, and each piece is
					// parsed independently as a JSON string.
					result = new ConnectionType[ArrayExtensions.getLength(items)];
					index = 0;
					count = ArrayExtensions.getLength(items);
					while(index < count)
					{
						result[index] = deserializeConnectionType(items[index]);
						index++;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Parses the ext object of a message, notification or publication.
	 */
	public static Extensions deserializeExtensions(String json)
		throws Exception
	{
		Extensions result =fm.Serializer.deserializeObjectFast(json, 
			new EmptyFunction<Extensions>()
			{
				public Extensions invoke()
				{
					try
					{
						return Serializer.createExtensions();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<Extensions>()
			{
				public void invoke(Extensions extensions, String name, String json)
				{
					try
					{
						deserializeExtensionsCallback(extensions, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	static void deserializeExtensionsCallback(Extensions extensions, String name, String json)
		throws Exception
	{
		// Each property of the ext object is kept under its own name as raw JSON text, so nested
		// values are not interpreted here; serializeExtensionsCallback writes them back unchanged
		// with serializeRaw.
		extensions.setValueJson(name, fm.Serializer.deserializeRaw(json), false);
	}

	/**
	 * Parses one message object; the array form in deserializeMessageArray shares the same field
	 * handler.
	 */
	public static Message deserializeMessage(String json)
		throws Exception
	{
		Message result =fm.Serializer.deserializeObjectFast(json, 
			new EmptyFunction<Message>()
			{
				public Message invoke()
				{
					try
					{
						return Serializer.createMessage();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<Message>()
			{
				public void invoke(Message message, String name, String json)
				{
					try
					{
						deserializeMessageCallback(message, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	/**
	 * deserializeObjectArrayFast builds one Message per array element with createMessage and runs
	 * deserializeMessageCallback for each of its fields.
	 */
	public static Message[] deserializeMessageArray(String json)
		throws Exception
	{
		Message[] result =null;
		ArrayList<Message> messages =fm.Serializer.deserializeObjectArrayFast(json, 
				new EmptyFunction<Message>()
				{
					public Message invoke()
					{
						try
						{
							return Serializer.createMessage();
						}
						catch(Exception ex)
						{
							return null;
						}
					}
				}, 
				new DeserializeCallback<Message>()
				{
					public void invoke(Message message, String name, String json)
					{
						try
						{
							deserializeMessageCallback(message, name, json);
						}
						catch(Exception ex){}
					}
				});

		// A null list from fm.Serializer stays null instead of becoming an empty array, so callers
		// can tell missing or invalid input from an empty array.
		if(messages == null)
		{
			result = null;
		}
		else
		{
			// toArray with a zero-length array argument allocates a new array sized to the list.
			result = messages.toArray(new Message[0]);
		}

		return result;
	}

	/**
	 * Handles one message property; which setter runs depends only on the property name, and
	 * unknown names are ignored.
	 */
	static void deserializeMessageCallback(Message message, String name, String json)
		throws Exception
	{
		// Validation on the message is switched off for the single assignment below and switched
		// back on at the end of this method.
		message.setValidate(false);

		if(name.equals("advice"))
		{
			message.setAdvice(deserializeAdvice(json));
		}
		else
		{
			if(name.equals("binding"))
			{
				// The wire name "binding" carries the record array.
				message.setRecords(deserializeRecordArray(json));
			}
			else
			{
				if(name.equals("channel"))
				{
					// The wire name "channel" fills the Bayeux channel, which is separate from the
					// "subscription" channels handled further down.
					message.setBayeuxChannel(fm.Serializer.deserializeString(json));
				}
				else
				{
					if(name.equals("clientId"))
					{
						message.setClientId(fm.Serializer.deserializeGuid(json));
					}
					else
					{
						if(name.equals("connectionType"))
						{
							// The parsed value is wrapped in NullableConnectionType; an unknown
							// transport name arrives here as ConnectionType.Unknown.
							message.setConnectionType(new NullableConnectionType(
									deserializeConnectionType(json)));
						}
						else
						{
							if(name.equals("data"))
							{
								// Data is kept as raw JSON text and is not parsed into objects
								// here.
								message.setDataJson(fm.Serializer.deserializeRaw(json));
							}
							else
							{
								if(name.equals("error"))
								{
									message.setError(fm.Serializer.deserializeString(json));
								}
								else
								{
									if(name.equals("ext"))
									{
										message.setExtensions(deserializeExtensions(json));
									}
									else
									{
										if(name.equals("id"))
										{
											message.setId(fm.Serializer.deserializeString(json));
										}
										else
										{
											if(name.equals("minimumVersion"))
											{
												message.setMinimumVersion(fm.Serializer.deserializeString(json));
											}
											else
											{
												if(name.equals("subscription"))
												{
													// The subscription may be sent either as one string
													// or as an array; text starting with '[' takes the
													// array path and anything else is read as a single
													// channel.
													if(!json.startsWith("["))
													{
														String channel =fm.Serializer.deserializeString(json);

														// A null or empty single channel leaves the channels
														// untouched instead of storing an array with one
														// empty entry.
														if(!StringExtensions.isNullOrEmpty(channel))
														{
															message.setChannels(new String[] { channel });
														}
													}
													else
													{
														message.setChannels(fm.Serializer.deserializeStringArray(json));
													}
												}
												else
												{
													if(name.equals("successful"))
													{
														NullableBoolean successful =fm.Serializer.deserializeBoolean(json);

														// A missing or null boolean counts as false, so
														// successful is true only for an explicit true.
														message.setSuccessful(successful.hasValue() && successful.getValue());
													}
													else
													{
														if(name.equals("supportedConnectionTypes"))
														{
															message.setSupportedConnectionTypes(deserializeConnectionTypeArray(json));
														}
														else
														{
															if(name.equals("timestamp"))
															{
																// deserializeTimestamp falls back to the current UTC
																// time on unparseable text, so a present timestamp
																// field always produces a date.
																message.setTimestamp(new NullableDate(deserializeTimestamp(json)));
															}
															else
															{
																if(name.equals("version"))
																{
																	message.setVersion(fm.Serializer.deserializeString(json));
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Reached only when the assignment above did not throw; it restores the validation that
		// was switched off at the start.
		message.setValidate(true);
	}

	/**
	 * Parses one notification object using deserializeNotificationCallback for every property.
	 */
	public static Notification deserializeNotification(String json)
		throws Exception
	{
		Notification result =fm.Serializer.deserializeObjectFast(json, 
			new EmptyFunction<Notification>()
			{
				public Notification invoke()
				{
					try
					{
						return Serializer.createNotification();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<Notification>()
			{
				public void invoke(Notification notification, String name, String json)
				{
					try
					{
						deserializeNotificationCallback(notification, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	/**
	 * Same array pattern as deserializeMessageArray: one Notification per element, with a null
	 * list kept as a null array.
	 */
	public static Notification[] deserializeNotificationArray(String json)
		throws Exception
	{
		Notification[] result =null;
		ArrayList<Notification> notifications =fm.Serializer.deserializeObjectArrayFast(json, 
				new EmptyFunction<Notification>()
				{
					public Notification invoke()
					{
						try
						{
							return Serializer.createNotification();
						}
						catch(Exception ex)
						{
							return null;
						}
					}
				}, 
				new DeserializeCallback<Notification>()
				{
					public void invoke(Notification notification, String name, String json)
					{
						try
						{
							deserializeNotificationCallback(notification, name, json);
						}
						catch(Exception ex){}
					}
				});

		if(notifications == null)
		{
			result = null;
		}
		else
		{
			result = notifications.toArray(new Notification[0]);
		}

		return result;
	}

	/**
	 * Handles one notification property, with validation suspended during the assignment in the
	 * same way as for messages.
	 */
	static void deserializeNotificationCallback(Notification notification, String name, String json)
		throws Exception
	{
		notification.setValidate(false);

		// The data field is tested first; a null name fails every equality test in the ladder and
		// sets nothing.
		if(name == null? name != "data": !name.equals("data"))
		{
			if(name == null? name == "ext": name.equals("ext"))
			{
				notification.setExtensions(deserializeExtensions(json));
			}
			else
			{
				if(name == null? name == "successful": name.equals("successful"))
				{
					NullableBoolean successful =fm.Serializer.deserializeBoolean(json);

					// As with messages, only an explicit true sets successful.
					notification.setSuccessful(successful.hasValue() && successful.getValue());
				}
				else
				{
					if(name == null? name == "error": name.equals("error"))
					{
						notification.setError(fm.Serializer.deserializeString(json));
					}
					else
					{
						if(name == null? name == "timestamp": name.equals("timestamp"))
						{
							// The timestamp goes through the same parser as message timestamps, so
							// bad text yields the current UTC time.
							notification.setTimestamp(new NullableDate(deserializeTimestamp(json)));
						}
					}
				}
			}
		}
		else
		{
			notification.setDataJson(fm.Serializer.deserializeRaw(json));
		}

		notification.setValidate(true);
	}

	/**
	 * Parses one notifying-client object, which holds only a client id and a bound-record map.
	 */
	public static NotifyingClient deserializeNotifyingClient(String json)
		throws Exception
	{
		NotifyingClient result =fm.Serializer.deserializeObjectFast(json, 
			new EmptyFunction<NotifyingClient>()
			{
				public NotifyingClient invoke()
				{
					try
					{
						return Serializer.createNotifyingClient();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<NotifyingClient>()
			{
				public void invoke(NotifyingClient notifyingClient, String name, String json)
				{
					try
					{
						deserializeNotifyingClientCallback(notifyingClient, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	static void deserializeNotifyingClientCallback(NotifyingClient notifyingClient, String name, String json)
		throws Exception
	{
		// Null-guarded name tests: clientId takes the else branch, boundRecords the inner branch,
		// and any other name is ignored.
		if(name == null? name != "clientId": !name.equals("clientId"))
		{
			if(name == null? name == "boundRecords": name.equals("boundRecords"))
			{
				// The nested value is parsed as a name-to-record map by deserializeBoundRecords.
				notifyingClient.setBoundRecords(deserializeBoundRecords(json));
			}
		}
		else
		{
			notifyingClient.setClientId(fm.Serializer.deserializeGuid(json));
		}
	}

	/**
	 * Parses one publication object with deserializePublicationCallback.
	 */
	public static Publication deserializePublication(String json)
		throws Exception
	{
		Publication result =fm.Serializer.deserializeObjectFast(json, 
			new EmptyFunction<Publication>()
			{
				public Publication invoke()
				{
					try
					{
						return Serializer.createPublication();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<Publication>()
			{
				public void invoke(Publication publication, String name, String json)
				{
					try
					{
						deserializePublicationCallback(publication, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	/**
	 * Same array pattern as the other types: one Publication per element, with a null list kept as
	 * a null array.
	 */
	public static Publication[] deserializePublicationArray(String json)
		throws Exception
	{
		Publication[] result =null;
		ArrayList<Publication> publications =fm.Serializer.deserializeObjectArrayFast(json, 
				new EmptyFunction<Publication>()
				{
					public Publication invoke()
					{
						try
						{
							return Serializer.createPublication();
						}
						catch(Exception ex)
						{
							return null;
						}
					}
				}, 
				new DeserializeCallback<Publication>()
				{
					public void invoke(Publication publication, String name, String json)
					{
						try
						{
							deserializePublicationCallback(publication, name, json);
						}
						catch(Exception ex){}
					}
				});

		if(publications == null)
		{
			result = null;
		}
		else
		{
			result = publications.toArray(new Publication[0]);
		}

		return result;
	}

	/**
	 * Handles one publication property; validation is off during the assignment and restored
	 * afterwards.
	 */
	static void deserializePublicationCallback(Publication publication, String name, String json)
		throws Exception
	{
		publication.setValidate(false);

		if(name == null? name != "channel": !name.equals("channel"))
		{
			if(name == null? name == "data": name.equals("data"))
			{
				// Publication data is kept as raw JSON text.
				publication.setDataJson(fm.Serializer.deserializeRaw(json));
			}
			else
			{
				if(name == null? name == "ext": name.equals("ext"))
				{
					publication.setExtensions(deserializeExtensions(json));
				}
				else
				{
					if(name == null? name == "successful": name.equals("successful"))
					{
						NullableBoolean successful =fm.Serializer.deserializeBoolean(json);

						// Only an explicit true sets successful; null or missing reads as false.
						publication.setSuccessful(successful.hasValue() && successful.getValue());
					}
					else
					{
						if(name == null? name == "error": name.equals("error"))
						{
							publication.setError(fm.Serializer.deserializeString(json));
						}
						else
						{
							if(name == null? name == "timestamp": name.equals("timestamp"))
							{
								publication.setTimestamp(new NullableDate(deserializeTimestamp(json)));
							}
						}
					}
				}
			}
		}
		else
		{
			// The channel property is matched first through the negated test above.
			publication.setChannel(fm.Serializer.deserializeString(json));
		}

		publication.setValidate(true);
	}

	/**
	 * Parses one publishing-client object, which has the same two fields as the notifying and
	 * subscribed clients.
	 */
	public static PublishingClient deserializePublishingClient(String json)
		throws Exception
	{
		PublishingClient result =fm.Serializer.deserializeObjectFast(json, 
			new EmptyFunction<PublishingClient>()
			{
				public PublishingClient invoke()
				{
					try
					{
						return Serializer.createPublishingClient();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<PublishingClient>()
			{
				public void invoke(PublishingClient publishingClient, String name, String json)
				{
					try
					{
						deserializePublishingClientCallback(publishingClient, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	/**
	 * clientId and boundRecords are the only names handled; others are ignored.
	 */
	static void deserializePublishingClientCallback(PublishingClient publishingClient, String name, String json)
		throws Exception
	{
		if(name == null? name != "clientId": !name.equals("clientId"))
		{
			if(name == null? name == "boundRecords": name.equals("boundRecords"))
			{
				publishingClient.setBoundRecords(deserializeBoundRecords(json));
			}
		}
		else
		{
			publishingClient.setClientId(fm.Serializer.deserializeGuid(json));
		}
	}

	/**
	 * Maps the three reconnect names to their enum values; serializeReconnect produces the same
	 * names.
	 */
	public static Reconnect deserializeReconnect(String json)
		throws Exception
	{
		Reconnect result;
		String value =fm.Serializer.deserializeString(json);

		if(value.equals("retry"))
		{
			result = Reconnect.Retry;
		}
		else
		{
			if(value.equals("handshake"))
			{
				result = Reconnect.Handshake;
			}
			else
			{
				if(value.equals("none"))
				{
					result = Reconnect.None;
				}
				else
				{
					// Unknown reconnect text throws; the only caller shown,
					// deserializeBaseAdviceCallback, lets it reach a wrapper that discards it, so
					// the reconnect field is then skipped.
					throw new Exception("Unknown reconnect advice.");
				}
			}
		}

		return result;
	}

	/**
	 * Parses a single record object; createRecord provides the starting instance.
	 */
	public static Record deserializeRecord(String json)
		throws Exception
	{
		Record result =fm.Serializer.deserializeObjectFast(json, 
			new EmptyFunction<Record>()
			{
				public Record invoke()
				{
					try
					{
						return Serializer.createRecord();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<Record>()
			{
				public void invoke(Record record, String name, String json)
				{
					try
					{
						deserializeRecordCallback(record, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	/**
	 * Used for the message "binding" field; the result holds one Record per element, with a null
	 * list kept as a null array.
	 */
	public static Record[] deserializeRecordArray(String json)
		throws Exception
	{
		Record[] result =null;
		ArrayList<Record> records =fm.Serializer.deserializeObjectArrayFast(json, 
				new EmptyFunction<Record>()
				{
					public Record invoke()
					{
						try
						{
							return Serializer.createRecord();
						}
						catch(Exception ex)
						{
							return null;
						}
					}
				}, 
				new DeserializeCallback<Record>()
				{
					public void invoke(Record record, String name, String json)
					{
						try
						{
							deserializeRecordCallback(record, name, json);
						}
						catch(Exception ex){}
					}
				});

		if(records == null)
		{
			result = null;
		}
		else
		{
			result = records.toArray(new Record[0]);
		}

		return result;
	}

	/**
	 * Handles one record property with validation switched off during the assignment and back on
	 * afterwards.
	 */
	static void deserializeRecordCallback(Record record, String name, String json)
		throws Exception
	{
		record.setValidate(false);

		if(name == null? name != "key": !name.equals("key"))
		{
			if(name == null? name == "private": name.equals("private"))
			{
				NullableBoolean isPrivate =fm.Serializer.deserializeBoolean(json);

				// The private flag is set only for an explicit true.
				record.setPrivate(isPrivate.hasValue() && isPrivate.getValue());
			}
			else
			{
				if(name == null? name == "value": name.equals("value"))
				{
					// The record value is stored as raw JSON text, matching how bound records keep
					// their values.
					record.setValueJson(fm.Serializer.deserializeRaw(json));
				}
			}
		}
		else
		{
			// This replaces the literal key passed to the constructor in createRecord.
			record.setKey(fm.Serializer.deserializeString(json));
		}

		record.setValidate(true);
	}

	/**
	 * Parses one subscribed-client object using deserializeSubscribedClientCallback.
	 */
	public static SubscribedClient deserializeSubscribedClient(String json)
		throws Exception
	{
		SubscribedClient result =fm.Serializer.deserializeObjectFast(json, 
			new EmptyFunction<SubscribedClient>()
			{
				public SubscribedClient invoke()
				{
					try
					{
						return Serializer.createSubscribedClient();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<SubscribedClient>()
			{
				public void invoke(SubscribedClient subscribedClient, String name, String json)
				{
					try
					{
						deserializeSubscribedClientCallback(subscribedClient, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	/**
	 * Same array pattern as the other types: one SubscribedClient per element, with a null list
	 * kept as a null array.
	 */
	public static SubscribedClient[] deserializeSubscribedClientArray(String json)
		throws Exception
	{
		SubscribedClient[] result =null;
		ArrayList<SubscribedClient> subscribedClients =fm.Serializer.deserializeObjectArrayFast(json, 
				new EmptyFunction<SubscribedClient>()
				{
					public SubscribedClient invoke()
					{
						try
						{
							return Serializer.createSubscribedClient();
						}
						catch(Exception ex)
						{
							return null;
						}
					}
				}, 
				new DeserializeCallback<SubscribedClient>()
				{
					public void invoke(SubscribedClient subscribedClient, String name, String json)
					{
						try
						{
							deserializeSubscribedClientCallback(subscribedClient, name, json);
						}
						catch(Exception ex){}
					}
				});

		if(subscribedClients == null)
		{
			result = null;
		}
		else
		{
			result = subscribedClients.toArray(new SubscribedClient[0]);
		}

		return result;
	}

	static void deserializeSubscribedClientCallback(SubscribedClient subscribedClient, String name, String json)
		throws Exception
	{
		if(name == null? name != "clientId": !name.equals("clientId"))
		{
			if(name == null? name == "boundRecords": name.equals("boundRecords"))
			{
				subscribedClient.setBoundRecords(deserializeBoundRecords(json));
			}
		}
		else
		{
			// The parsed nullable guid is unwrapped with getValue before it is stored, unlike the
			// notifying and publishing clients, which receive the nullable guid itself.
			subscribedClient.setClientId(fm.Serializer.deserializeGuid(json).getValue());
		}
	}

	/**
	 * Parses one subscription object, starting from the instance built by createSubscription.
	 */
	public static Subscription deserializeSubscription(String json)
		throws Exception
	{
		Subscription result =fm.Serializer.deserializeObjectFast(json, 
			new EmptyFunction<Subscription>()
			{
				public Subscription invoke()
				{
					try
					{
						return Serializer.createSubscription();
					}
					catch(Exception ex)
					{
						return null;
					}
				}
			}, 
			new DeserializeCallback<Subscription>()
			{
				public void invoke(Subscription subscription, String name, String json)
				{
					try
					{
						deserializeSubscriptionCallback(subscription, name, json);
					}
					catch(Exception ex){}
				}
			});

		return result;
	}

	/**
	 * Same array pattern as the other types: one Subscription per element, with a null list kept
	 * as a null array.
	 */
	public static Subscription[] deserializeSubscriptionArray(String json)
		throws Exception
	{
		Subscription[] result =null;
		ArrayList<Subscription> subscriptions =fm.Serializer.deserializeObjectArrayFast(json, 
				new EmptyFunction<Subscription>()
				{
					public Subscription invoke()
					{
						try
						{
							return Serializer.createSubscription();
						}
						catch(Exception ex)
						{
							return null;
						}
					}
				}, 
				new DeserializeCallback<Subscription>()
				{
					public void invoke(Subscription subscription, String name, String json)
					{
						try
						{
							deserializeSubscriptionCallback(subscription, name, json);
						}
						catch(Exception ex){}
					}
				});

		if(subscriptions == null)
		{
			result = null;
		}
		else
		{
			result = subscriptions.toArray(new Subscription[0]);
		}

		return result;
	}

	/**
	 * Only channel and tag are read; channel replaces the "/" given to the constructor in
	 * createSubscription.
	 */
	private static void deserializeSubscriptionCallback(Subscription subscription, String name, String json)
		throws Exception
	{
		if(name == null? name != "channel": !name.equals("channel"))
		{
			if(name == null? name == "tag": name.equals("tag"))
			{
				subscription.setTag(fm.Serializer.deserializeString(json));
			}
		}
		else
		{
			subscription.setChannel(fm.Serializer.deserializeString(json));
		}
	}

	/** 
	 Parses a timestamp; falls back to the current UTC time when it cannot be parsed.
	*/
	static Date deserializeTimestamp(String json)
		throws Exception
	{
		// The text is broken down in stages, and each stage must produce an exact number of pieces
		// before the next stage runs.
		Date result;
		String timestamp =fm.Serializer.deserializeString(json);
		// The fallback instant is read once before parsing, so every failure branch returns the
		// same value.
		Date now =DateExtensions.getUtcNow();

		if(!StringExtensions.isNullOrEmpty(timestamp))
		{
			// The first split must give exactly two pieces, taken in order as the date part and
			// the time part.
			String[] dateAndTime =StringExtensions.split(timestamp, new char[] {});

			if(ArrayExtensions.getLength(dateAndTime) != 2)
			{
				result = now;
			}
			else
			{
				String date =dateAndTime[0];
				String time =dateAndTime[1];
				// The date part must give exactly three pieces, read in order as year, month and
				// day.
				String[] dateParts =StringExtensions.split(date, new char[] {});

				if(ArrayExtensions.getLength(dateParts) != 3)
				{
					result = now;
				}
				else
				{
					String yearText =dateParts[0];
					String monthText =dateParts[1];
					String dayText =dateParts[2];
					// The time part must give exactly three pieces, read in order as hour, minute
					// and a seconds piece.
					String[] timeParts =StringExtensions.split(time, new char[] {});

					if(ArrayExtensions.getLength(timeParts) != 3)
					{
						result = now;
					}
					else
					{
						String hourText =timeParts[0];
						String minuteText =timeParts[1];
						// The seconds piece must split into exactly two pieces; only the first is
						// used as the seconds value and the second is not read.
						String[] secondParts =StringExtensions.split(timeParts[2], new char[] {});

						if(ArrayExtensions.getLength(secondParts) != 2)
						{
							result = now;
						}
						else
						{
							String secondText =secondParts[0];
							// Each holder starts at 0 and tryParseIntegerValue reports success
							// separately; the values are read whatever the outcome but are used
							// only when all six parses succeed.
							IntegerHolder yearHolder =new IntegerHolder(0);
							boolean yearParsed =ParseAssistant.tryParseIntegerValue(yearText, yearHolder);
							int year =yearHolder.getValue();
							IntegerHolder monthHolder =new IntegerHolder(0);
							boolean monthParsed =ParseAssistant.tryParseIntegerValue(monthText, monthHolder);
							int month =monthHolder.getValue();
							IntegerHolder dayHolder =new IntegerHolder(0);
							boolean dayParsed =ParseAssistant.tryParseIntegerValue(dayText, dayHolder);
							int day =dayHolder.getValue();
							IntegerHolder hourHolder =new IntegerHolder(0);
							boolean hourParsed =ParseAssistant.tryParseIntegerValue(hourText, hourHolder);
							int hour =hourHolder.getValue();
							IntegerHolder minuteHolder =new IntegerHolder(0);
							boolean minuteParsed =ParseAssistant.tryParseIntegerValue(minuteText, minuteHolder);
							int minute =minuteHolder.getValue();
							IntegerHolder secondHolder =new IntegerHolder(0);
							boolean secondParsed =ParseAssistant.tryParseIntegerValue(secondText, secondHolder);
							int second =secondHolder.getValue();

							// One failed parse among the six sends the whole timestamp to the
							// current UTC time; field ranges are not checked here, so a month such
							// as 13 is passed unchanged to createDate.
							if(!yearParsed || !monthParsed || !dayParsed || !hourParsed || !minuteParsed || 
									!secondParsed)
							{
								result = now;
							}
							else
							{
								result = DateExtensions.createDate(year, month, day, hour, minute, 
										second);
							}
						}
					}
				}
			}
		}
		else
		{
			result = now;
		}

		return result;
	}

	/**
	 * Serializes an advice object; its field map holds both the base advice fields and the nested
	 * per-transport objects.
	 */
	public static String serializeAdvice(Advice advice)
	{
		String result =fm.Serializer.serializeObjectFast(advice, 
				new SerializeCallback<Advice>()
				{
					public void invoke(Advice advice, HashMap<String, String> fields)
					{
						try
						{
							serializeAdviceCallback(advice, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	static void serializeAdviceCallback(Advice advice, HashMap<String, String> fields)
	{
		// The base fields are written first, into the same map that then takes the nested
		// transport entries, mirroring the fall-through in deserializeAdviceCallback.
		serializeBaseAdviceCallback(advice, fields);

		if(advice.getWebSocket() != null)
		{
			// Each nested advice becomes a complete JSON object string produced by
			// serializeBaseAdvice and is stored as the value of its transport name.
			HashMapExtensions.getItem(fields).put("websocket", 
				serializeBaseAdvice(advice.getWebSocket()));
		}

		if(advice.getLongPolling() != null)
		{
			HashMapExtensions.getItem(fields).put("long-polling", 
				serializeBaseAdvice(advice.getLongPolling()));
		}

		if(advice.getCallbackPolling() != null)
		{
			HashMapExtensions.getItem(fields).put("callback-polling", 
				serializeBaseAdvice(advice.getCallbackPolling()));
		}
	}

	/**
	 * Serializes a per-transport advice object through serializeBaseAdviceCallback.
	 */
	public static String serializeBaseAdvice(BaseAdvice advice)
	{
		String result =fm.Serializer.serializeObjectFast(advice, 
				new SerializeCallback<BaseAdvice>()
				{
					public void invoke(BaseAdvice advice, HashMap<String, String> fields)
					{
						try
						{
							serializeBaseAdviceCallback(advice, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * Hosts are written only when non-null, and interval and reconnect only when their nullable
	 * wrappers hold a value, so unset fields are left out of the JSON.
	 */
	static void serializeBaseAdviceCallback(BaseAdvice advice, HashMap<String, String> fields)
	{
		if(advice.getHosts() != null)
		{
			HashMapExtensions.getItem(fields).put("hosts", 
				fm.Serializer.serializeStringArray(advice.getHosts()));
		}

		if(advice.getInterval().getHasValue())
		{
			HashMapExtensions.getItem(fields).put("interval", 
				fm.Serializer.serializeInteger(advice.getInterval()));
		}

		if(advice.getReconnect().getHasValue())
		{
			// The reconnect enum is unwrapped and turned into its wire name by serializeReconnect.
			HashMapExtensions.getItem(fields).put("reconnect", 
				serializeReconnect(advice.getReconnect().getValue()));
		}
	}

	/**
	 * Uses serializeObject, matching the non-Fast routine used by deserializeBoundRecords.
	 */
	public static String serializeBoundRecords(HashMap<String, Record> boundRecords)
	{
		String result =fm.Serializer.serializeObject(boundRecords, 
				new SerializeCallback<HashMap<String, Record>>()
				{
					public void invoke(HashMap<String, Record> boundRecords, HashMap<String, String> fields)
					{
						try
						{
							serializeBoundRecordsCallback(boundRecords, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	static void serializeBoundRecordsCallback(HashMap<String, Record> boundRecords, HashMap<String, String> fields)
	{
		// Only each record's value JSON is written, under its map key;
		// deserializeBoundRecordsCallback reverses this by building a Record from the property
		// name and the raw value.
		for(String key : HashMapExtensions.getKeys(boundRecords))
		{
			HashMapExtensions.getItem(fields).put(key, 
				fm.Serializer.serializeRaw(HashMapExtensions.getItem(boundRecords).get(key).getValueJson()));
		}
	}

	/**
	 * The reverse of deserializeConnectionType; Unknown and any other value pass null to
	 * serializeString.
	 */
	public static String serializeConnectionType(ConnectionType connectionType)
	{
		String result =fm.Serializer.serializeString(connectionType == ConnectionType.WebSocket?"websocket":

				connectionType == ConnectionType.LongPolling?"long-polling":

				connectionType == ConnectionType.CallbackPolling?"callback-polling":

				connectionType == ConnectionType.IFrame?"iframe":

				connectionType == ConnectionType.Flash?"flash":null);

		return result;
	}

	/**
	 * Builds the array text by hand in the form that deserializeConnectionTypeArray splits apart.
	 */
	public static String serializeConnectionTypeArray(ConnectionType[] connectionTypes)
	{
		String result;
		// One output string per input value, filled in input order by the loop below.
		String[] items =new String[ArrayExtensions.getLength(connectionTypes)];

		{
			int index =0;
			int count =0;

			index = 0;
			count = ArrayExtensions.getLength(connectionTypes);
			while(index < count)
			{
				items[index] = serializeConnectionType(connectionTypes[index]);
				index++;
			}
		}

		// For example, WebSocket and Flash give "[" followed by the two serialized names joined by
		// a comma and then "]".
		result = StringExtensions.concat("[", StringExtensions.join(",", items), "]");

		return result;
	}

	/**
	 * Serializes an ext object through serializeExtensionsCallback.
	 */
	public static String serializeExtensions(Extensions extensions)
	{
		String result =fm.Serializer.serializeObjectFast(extensions, 
				new SerializeCallback<Extensions>()
				{
					public void invoke(Extensions extensions, HashMap<String, String> fields)
					{
						try
						{
							serializeExtensionsCallback(extensions, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * Each extension name becomes a property whose value is the stored raw JSON, written back
	 * without re-encoding.
	 */
	static void serializeExtensionsCallback(Extensions extensions, HashMap<String, String> fields)
	{
		for(String name : extensions.getNames())
		{
			HashMapExtensions.getItem(fields).put(name, 
				fm.Serializer.serializeRaw(extensions.getValueJson(name)));
		}
	}

	/**
	 * Serializes one message; the array form in serializeMessageArray uses the same field
	 * callback.
	 */
	public static String serializeMessage(Message message)
	{
		String result =fm.Serializer.serializeObjectFast(message, 
				new SerializeCallback<Message>()
				{
					public void invoke(Message message, HashMap<String, String> fields)
					{
						try
						{
							serializeMessageCallback(message, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * serializeObjectArrayFast runs serializeMessageCallback on each element to build one JSON
	 * object per message.
	 */
	public static String serializeMessageArray(Message[] messages)
	{
		String result =fm.Serializer.serializeObjectArrayFast(messages, 
				new SerializeCallback<Message>()
				{
					public void invoke(Message message, HashMap<String, String> fields)
					{
						try
						{
							serializeMessageCallback(message, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * Each property is added only when it is set, and the wire names match the ones
	 * deserializeMessageCallback reads.
	 */
	static void serializeMessageCallback(Message message, HashMap<String, String> fields)
	{
		if(message.getClientId().getHasValue())
		{
			HashMapExtensions.getItem(fields).put("clientId", 
				fm.Serializer.serializeGuid(message.getClientId()));
		}

		// The date is formatted by serializeTimestamp, which pads each component to a fixed width.
		if(message.getTimestamp().getHasValue())
		{
			HashMapExtensions.getItem(fields).put("timestamp", 
				serializeTimestamp(message.getTimestamp()));
		}

		if(message.getAdvice() != null)
		{
			HashMapExtensions.getItem(fields).put("advice", serializeAdvice(message.getAdvice()));
		}

		{
			MessageType type =message.getType();

			// Records are written as "binding" only for Bind or Unbind messages; the null-guarded
			// tests make a null type match neither, so records on other message types are left
			// out.
			if(message.getRecords() != null && ((type == null? type == MessageType.Bind: 
						type.equals(MessageType.Bind)) || (type == null? type == 
						MessageType.Unbind: type.equals(MessageType.Unbind))))
			{
				HashMapExtensions.getItem(fields).put("binding", 
					serializeRecordArray(message.getRecords()));
			}
		}

		if(message.getBayeuxChannel() != null)
		{
			HashMapExtensions.getItem(fields).put("channel", 
				fm.Serializer.serializeString(message.getBayeuxChannel()));
		}

		// The connection type is unwrapped and written under its wire name by
		// serializeConnectionType.
		if(message.getConnectionType().getHasValue())
		{
			HashMapExtensions.getItem(fields).put("connectionType", 
				serializeConnectionType(message.getConnectionType().getValue()));
		}

		if(message.getDataJson() != null)
		{
			// Data is stored as raw JSON and emitted unchanged.
			HashMapExtensions.getItem(fields).put("data", 
				fm.Serializer.serializeRaw(message.getDataJson()));
		}

		if(message.getError() != null)
		{
			HashMapExtensions.getItem(fields).put("error", 
				fm.Serializer.serializeString(message.getError()));
		}

		// The ext object is written only when it holds at least one entry, so an empty extensions
		// object adds no field.
		if(message.getExtensions().getCount() > 0)
		{
			HashMapExtensions.getItem(fields).put("ext", 
				serializeExtensions(message.getExtensions()));
		}

		if(message.getId() != null)
		{
			HashMapExtensions.getItem(fields).put("id", 
				fm.Serializer.serializeString(message.getId()));
		}

		if(message.getMinimumVersion() != null)
		{
			HashMapExtensions.getItem(fields).put("minimumVersion", 
				fm.Serializer.serializeString(message.getMinimumVersion()));
		}

		{
			MessageType type =message.getType();

			// Channels are written only for Subscribe or Unsubscribe messages and are always
			// emitted as an array, even for one channel; the reader accepts both the array and the
			// single-string form.
			if(message.getChannels() != null && ((type == null? type == MessageType.Subscribe: 
						type.equals(MessageType.Subscribe)) || (type == null? type == 
						MessageType.Unsubscribe: type.equals(MessageType.Unsubscribe))))
			{
				HashMapExtensions.getItem(fields).put("subscription", 
					fm.Serializer.serializeStringArray(message.getChannels()));
			}
		}

		// Only a true value is written; false is left out.
		if(message.getSuccessful())
		{
			HashMapExtensions.getItem(fields).put("successful", 
				fm.Serializer.serializeBoolean(new NullableBoolean(message.getSuccessful())));
		}

		if(message.getSupportedConnectionTypes() != null)
		{
			HashMapExtensions.getItem(fields).put("supportedConnectionTypes", 
				serializeConnectionTypeArray(message.getSupportedConnectionTypes()));
		}

		if(message.getVersion() != null)
		{
			HashMapExtensions.getItem(fields).put("version", 
				fm.Serializer.serializeString(message.getVersion()));
		}
	}

	/**
	 * Serializes one notification through serializeNotificationCallback.
	 */
	public static String serializeNotification(Notification notification)
	{
		String result =fm.Serializer.serializeObjectFast(notification, 
				new SerializeCallback<Notification>()
				{
					public void invoke(Notification notification, HashMap<String, String> fields)
					{
						try
						{
							serializeNotificationCallback(notification, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * Builds one JSON object per notification with the same field callback.
	 */
	public static String serializeNotificationArray(Notification[] notifications)
	{
		String result =fm.Serializer.serializeObjectArrayFast(notifications, 
				new SerializeCallback<Notification>()
				{
					public void invoke(Notification notification, HashMap<String, String> fields)
					{
						try
						{
							serializeNotificationCallback(notification, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * Error, successful, timestamp, ext and data are each added only when set, using the same
	 * rules as for messages.
	 */
	static void serializeNotificationCallback(Notification notification, HashMap<String, String> fields)
	{
		if(notification.getError() != null)
		{
			HashMapExtensions.getItem(fields).put("error", 
				fm.Serializer.serializeString(notification.getError()));
		}

		if(notification.getSuccessful())
		{
			HashMapExtensions.getItem(fields).put("successful", 
				fm.Serializer.serializeBoolean(new NullableBoolean(notification.getSuccessful())));
		}

		if(notification.getTimestamp().getHasValue())
		{
			HashMapExtensions.getItem(fields).put("timestamp", 
				serializeTimestamp(notification.getTimestamp()));
		}

		if(notification.getExtensions().getCount() > 0)
		{
			HashMapExtensions.getItem(fields).put("ext", 
				serializeExtensions(notification.getExtensions()));
		}

		if(notification.getDataJson() != null)
		{
			HashMapExtensions.getItem(fields).put("data", 
				fm.Serializer.serializeRaw(notification.getDataJson()));
		}
	}

	/**
	 * Serializes one notifying client through serializeNotifyingClientCallback.
	 */
	public static String serializeNotifyingClient(NotifyingClient notifyingClient)
	{
		String result =fm.Serializer.serializeObjectFast(notifyingClient, 
				new SerializeCallback<NotifyingClient>()
				{
					public void invoke(NotifyingClient notifyingClient, HashMap<String, String> fields)
					{
						try
						{
							serializeNotifyingClientCallback(notifyingClient, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * The client id is added only when the nullable guid has a value, and bound records only when
	 * the map is non-null.
	 */
	static void serializeNotifyingClientCallback(NotifyingClient notifyingClient, HashMap<String, String> fields)
	{
		if(notifyingClient.getClientId().getHasValue())
		{
			HashMapExtensions.getItem(fields).put("clientId", 
				fm.Serializer.serializeGuid(notifyingClient.getClientId()));
		}

		if(notifyingClient.getBoundRecords() != null)
		{
			HashMapExtensions.getItem(fields).put("boundRecords", 
				serializeBoundRecords(notifyingClient.getBoundRecords()));
		}
	}

	/**
	 * Serializes one publication through serializePublicationCallback.
	 */
	public static String serializePublication(Publication publication)
	{
		String result =fm.Serializer.serializeObjectFast(publication, 
				new SerializeCallback<Publication>()
				{
					public void invoke(Publication publication, HashMap<String, String> fields)
					{
						try
						{
							serializePublicationCallback(publication, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * Builds one JSON object per publication with the same field callback.
	 */
	public static String serializePublicationArray(Publication[] publications)
	{
		String result =fm.Serializer.serializeObjectArrayFast(publications, 
				new SerializeCallback<Publication>()
				{
					public void invoke(Publication publication, HashMap<String, String> fields)
					{
						try
						{
							serializePublicationCallback(publication, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * Channel, error, successful, timestamp, ext and data are each added only when set; successful
	 * appears only when true.
	 */
	static void serializePublicationCallback(Publication publication, HashMap<String, String> fields)
	{
		if(publication.getChannel() != null)
		{
			HashMapExtensions.getItem(fields).put("channel", 
				fm.Serializer.serializeString(publication.getChannel()));
		}

		if(publication.getError() != null)
		{
			HashMapExtensions.getItem(fields).put("error", 
				fm.Serializer.serializeString(publication.getError()));
		}

		if(publication.getSuccessful())
		{
			HashMapExtensions.getItem(fields).put("successful", 
				fm.Serializer.serializeBoolean(new NullableBoolean(publication.getSuccessful())));
		}

		if(publication.getTimestamp().getHasValue())
		{
			HashMapExtensions.getItem(fields).put("timestamp", 
				serializeTimestamp(publication.getTimestamp()));
		}

		if(publication.getExtensions().getCount() > 0)
		{
			HashMapExtensions.getItem(fields).put("ext", 
				serializeExtensions(publication.getExtensions()));
		}

		if(publication.getDataJson() != null)
		{
			HashMapExtensions.getItem(fields).put("data", 
				fm.Serializer.serializeRaw(publication.getDataJson()));
		}
	}

	/**
	 * Serializes one publishing client through serializePublishingClientCallback.
	 */
	public static String serializePublishingClient(PublishingClient publishingClient)
	{
		String result =fm.Serializer.serializeObjectFast(publishingClient, 
				new SerializeCallback<PublishingClient>()
				{
					public void invoke(PublishingClient publishingClient, HashMap<String, String> fields)
					{
						try
						{
							serializePublishingClientCallback(publishingClient, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * Same two conditional fields as the notifying client.
	 */
	static void serializePublishingClientCallback(PublishingClient publishingClient, HashMap<String, String> fields)
	{
		if(publishingClient.getClientId().getHasValue())
		{
			HashMapExtensions.getItem(fields).put("clientId", 
				fm.Serializer.serializeGuid(publishingClient.getClientId()));
		}

		if(publishingClient.getBoundRecords() != null)
		{
			HashMapExtensions.getItem(fields).put("boundRecords", 
				serializeBoundRecords(publishingClient.getBoundRecords()));
		}
	}

	/**
	 * The constructor does nothing because all of the class's behaviour is in static methods.
	 */
	public Serializer()
	{
	}

	/**
	 * The reverse of deserializeReconnect; any value other than the three named ones passes null
	 * to serializeString.
	 */
	public static String serializeReconnect(Reconnect reconnect)
	{
		String result =fm.Serializer.serializeString(reconnect == Reconnect.Retry?"retry":

				reconnect == Reconnect.Handshake?"handshake":

				reconnect == Reconnect.None?"none":null);

		return result;
	}

	/**
	 * Serializes a single record through serializeRecordCallback.
	 */
	public static String serializeRecord(Record record)
	{
		String result =fm.Serializer.serializeObjectFast(record, 
				new SerializeCallback<Record>()
				{
					public void invoke(Record record, HashMap<String, String> fields)
					{
						try
						{
							serializeRecordCallback(record, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * Used for the message "binding" field; builds one JSON object per record.
	 */
	public static String serializeRecordArray(Record[] records)
	{
		String result =fm.Serializer.serializeObjectArrayFast(records, 
				new SerializeCallback<Record>()
				{
					public void invoke(Record record, HashMap<String, String> fields)
					{
						try
						{
							serializeRecordCallback(record, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * The key and value are added only when non-null, and private only when true.
	 */
	static void serializeRecordCallback(Record record, HashMap<String, String> fields)
	{
		if(record.getKey() != null)
		{
			HashMapExtensions.getItem(fields).put("key", 
				fm.Serializer.serializeString(record.getKey()));
		}

		if(record.getPrivate())
		{
			HashMapExtensions.getItem(fields).put("private", 
				fm.Serializer.serializeBoolean(new NullableBoolean(record.getPrivate())));
		}

		if(record.getValueJson() != null)
		{
			HashMapExtensions.getItem(fields).put("value", 
				fm.Serializer.serializeRaw(record.getValueJson()));
		}
	}

	/**
	 * Serializes one subscribed client through serializeSubscribedClientCallback.
	 */
	public static String serializeSubscribedClient(SubscribedClient subscribedClient)
	{
		String result =fm.Serializer.serializeObjectFast(subscribedClient, 
				new SerializeCallback<SubscribedClient>()
				{
					public void invoke(SubscribedClient subscribedClient, HashMap<String, String> fields)
					{
						try
						{
							serializeSubscribedClientCallback(subscribedClient, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * Builds one JSON object per subscribed client with the same field callback.
	 */
	public static String serializeSubscribedClientArray(SubscribedClient[] subscribedClients)
	{
		String result =fm.Serializer.serializeObjectArrayFast(subscribedClients, 
				new SerializeCallback<SubscribedClient>()
				{
					public void invoke(SubscribedClient subscribedClient, HashMap<String, String> fields)
					{
						try
						{
							serializeSubscribedClientCallback(subscribedClient, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * The client id is written unconditionally after being wrapped in a NullableGuid, because this
	 * type stores a plain guid instead of a nullable one.
	 */
	static void serializeSubscribedClientCallback(SubscribedClient subscribedClient, HashMap<String, String> fields)
	{
		HashMapExtensions.getItem(fields).put("clientId", 
			fm.Serializer.serializeGuid(new NullableGuid(subscribedClient.getClientId())));

		if(subscribedClient.getBoundRecords() != null)
		{
			HashMapExtensions.getItem(fields).put("boundRecords", 
				serializeBoundRecords(subscribedClient.getBoundRecords()));
		}
	}

	/**
	 * Serializes one subscription through serializeSubscriptionCallback.
	 */
	public static String serializeSubscription(Subscription subscription)
	{
		String result =fm.Serializer.serializeObjectFast(subscription, 
				new SerializeCallback<Subscription>()
				{
					public void invoke(Subscription subscription, HashMap<String, String> fields)
					{
						try
						{
							serializeSubscriptionCallback(subscription, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * Builds one JSON object per subscription with the same field callback.
	 */
	public static String serializeSubscriptionArray(Subscription[] subscriptions)
	{
		String result =fm.Serializer.serializeObjectArrayFast(subscriptions, 
				new SerializeCallback<Subscription>()
				{
					public void invoke(Subscription subscription, HashMap<String, String> fields)
					{
						try
						{
							serializeSubscriptionCallback(subscription, fields);
						}
						catch(Exception ex){}
					}
				});

		return result;
	}

	/**
	 * The channel is written unconditionally and the tag only when it is non-null.
	 */
	private static void serializeSubscriptionCallback(Subscription subscription, HashMap<String, String> fields)
	{
		HashMapExtensions.getItem(fields).put("channel", 
			fm.Serializer.serializeString(subscription.getChannel()));

		if(subscription.getTag() != null)
		{
			HashMapExtensions.getItem(fields).put("tag", 
				fm.Serializer.serializeString(subscription.getTag()));
		}
	}

	/**
	 * Formats a date as a JSON string from six zero-padded components.
	 */
	static String serializeTimestamp(NullableDate timestamp)
	{
		String result =null;

		if(timestamp.getHasValue())
		{
			// Year, month, day, hour, minute and second are read separately from the date through
			// DateExtensions and turned into decimal text.
			String year =IntegerExtensions.toString(Integer.valueOf(
							DateExtensions.getYear(timestamp.getValue())));
			String month =IntegerExtensions.toString(Integer.valueOf(
							DateExtensions.getMonth(timestamp.getValue())));
			String day =IntegerExtensions.toString(Integer.valueOf(
							DateExtensions.getDay(timestamp.getValue())));
			String hour =IntegerExtensions.toString(Integer.valueOf(
							DateExtensions.getHour(timestamp.getValue())));
			String minute =IntegerExtensions.toString(Integer.valueOf(
							DateExtensions.getMinute(timestamp.getValue())));
			String second =IntegerExtensions.toString(Integer.valueOf(
							DateExtensions.getSecond(timestamp.getValue())));

			// The loops add leading zeros until the year has four characters and each other
			// component has two; for example year 987 becomes 0987, month 3 becomes 03 and second
			// 0 becomes 00.
			while(StringExtensions.getLength(year) < 4)
			{
				year = StringExtensions.concat("0", year);
			}

			while(StringExtensions.getLength(month) < 2)
			{
				month = StringExtensions.concat("0", month);
			}

			while(StringExtensions.getLength(day) < 2)
			{
				day = StringExtensions.concat("0", day);
			}

			while(StringExtensions.getLength(hour) < 2)
			{
				hour = StringExtensions.concat("0", hour);
			}

			while(StringExtensions.getLength(minute) < 2)
			{
				minute = StringExtensions.concat("0", minute);
			}

			while(StringExtensions.getLength(second) < 2)
			{
				second = StringExtensions.concat("0", second);
			}

			// The padded components are passed to format in the order year, month, day, hour,
			// minute, second.
			result = StringExtensions.format("", new Object[] {
					year, month, day, hour, minute, second});
		}
		else
		{
			result = null;
		}

		// The formatted text, or null when no date is present, goes through serializeString so the
		// timestamp is written in the same string form as the other fields.
		result = fm.Serializer.serializeString(result);

		return result;
	}
	
}
