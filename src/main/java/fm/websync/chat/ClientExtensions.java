package fm.websync.chat;

import fm.AsyncException;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.NullableGuid;
import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.BaseFailureArgs;
import fm.websync.BaseOutputArgs;
import fm.websync.BindArgs;
import fm.websync.BindFailureArgs;
import fm.websync.BindSuccessArgs;
import fm.websync.Client;
import fm.websync.Record;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeReceiveArgs;
import fm.websync.SubscribeSuccessArgs;
import fm.websync.SubscribedClient;
import fm.websync.UnbindArgs;
import fm.websync.UnbindFailureArgs;
import fm.websync.UnbindSuccessArgs;
import fm.websync.UnsubscribeArgs;
import fm.websync.UnsubscribeFailureArgs;
import fm.websync.UnsubscribeSuccessArgs;
import fm.websync.subscribers.ClientSubscribeArgs;
import fm.websync.subscribers.ClientUnsubscribeArgs;
import fm.websync.subscribers.SubscribeArgsExtensions;
import fm.websync.subscribers.SubscribeSuccessArgsExtensions;
import fm.websync.subscribers.SubscriberChangeType;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 Provides extension methods for the <see cref="Client" /> class.
 
*/
public abstract class ClientExtensions {
	/**
	 * These keys name the chat state kept in the dynamic values of the args objects. The user ID
	 * and nickname keys also serve as prefixes for the channel-scoped bind record keys built
	 * below.
	 */
	private static String _argsKey = "fm.chat.args";

	private static String _joinStateKey = "fm.chat.joinState";

	private static String _leaveStateKey = "fm.chat.leaveState";

	private static String _userCacheKey = "fm.chat.userCache";

	private static String _userCacheLockKey = "fm.chat.userCacheLock";

	private static String _userIdKey = "fm.chat.userId";

	private static String _userNicknameKey = "fm.chat.userNickname";

	/** 
	 Gets the record value JSON for the specified record key from the given hash map. Returns null if the 
	 record was not found.
	 
	 <param name="boundRecords">A <see cref="HashMap{T,TValue}" /> of <see cref="Record"/>s, by key.
            @type HashMap<string, Record>
            </param>
	 <param name="channel">The record key.</param>
	*/
	private static String getRecordValueJson(HashMap<String,Record> boundRecords, String channel) {
		// A missing key gives null, which callers treat as "not bound".
		if (boundRecords.containsKey(channel)) {
			return HashMapExtensions.getItem(boundRecords).get(channel).getValueJson();
		}
		else {
			return null;
		}
	}

	/** 
	 Gets the record value JSON for the specified record key from the given collection. Returns null if the record was not found.
	 
	 <param name="records">The <see cref="Record"/>s.</param>
	 <param name="channel">The record key.</param>
	*/
	private static String getRecordValueJsonFromArray(Record[] records, String channel) {
		for (Record r: records) {
			// The key comparison is null-safe: a null record key matches only a null channel key.
			// The first matching record wins.
			if (((r.getKey() == null) ? (r.getKey() == channel) : r.getKey().equals(channel))) {
				return r.getValueJson();
			}
		}
		return null;
	}

	/** 
	 Gets a <see cref="ChatUser" /> instance for the given sender client ID and bound records.
	 @throws Exception 
	*/
	private static ChatUser getUser(NullableGuid clientId, HashMap<String,Record> boundRecords, String channel) throws Exception {
		// Either the ID or the nickname is null when its record is not bound for the channel.
		return new ChatUser(getUserId(boundRecords, channel), getUserNickname(boundRecords, channel), clientId, boundRecords);
	}

	/** 
	 Gets the bound user ID for the given channel.
	 @throws Exception 
	*/
	private static String getUserId(HashMap<String,Record> boundRecords, String channel) throws Exception {
		String valueJson = getRecordValueJson(boundRecords, getUserIdKey(channel));
		if (valueJson == null) {
			return null;
		}
		// The record value is a JSON-encoded string and is decoded here.
		return Serializer.deserializeString(valueJson);
	}

	/** 
	 Gets the bound user ID for the given channel.
	 @throws Exception 
	*/
	private static String getUserIdFromArray(Record[] records, String channel) throws Exception {
		String valueJson = getRecordValueJsonFromArray(records, getUserIdKey(channel));
		if (valueJson == null) {
			return null;
		}
		// A missing record gives null. Otherwise the JSON string value is decoded.
		return Serializer.deserializeString(valueJson);
	}

	/** 
	 Gets the user ID key for the specified channel. This is used as the bind record key.
	*/
	public static String getUserIdKey(String channel) {
		// Example: channel "/room" gives "fm.chat.userId/room".
		return StringExtensions.concat(_userIdKey, channel);
	}

	/** 
	 Gets the bound user nickname for the given channel.
	 @throws Exception 
	*/
	private static String getUserNickname(HashMap<String,Record> boundRecords, String channel) throws Exception {
		String valueJson = getRecordValueJson(boundRecords, getUserNicknameKey(channel));
		if (valueJson == null) {
			return null;
		}
		return Serializer.deserializeString(valueJson);
	}

	/** 
	 Gets the bound user nickname for the given channel.
	 @throws Exception 
	*/
	private static String getUserNicknameFromArray(Record[] records, String channel) throws Exception {
		String valueJson = getRecordValueJsonFromArray(records, getUserNicknameKey(channel));
		if (valueJson == null) {
			return null;
		}
		return Serializer.deserializeString(valueJson);
	}

	/** 
	 Gets the user nickname key for the specified channel. This is used as the bind record key.
	*/
	public static String getUserNicknameKey(String channel) {
		// Example: channel "/room" gives "fm.chat.userNickname/room".
		return StringExtensions.concat(_userNicknameKey, channel);
	}

	/** 
	 Joins a channel.
	 
	 <param name="args">The join arguments.</param>
	 <param name="instance">The <see cref="Client" /> instance.</param>
	 @throws Exception 
	*/
	public static Client join(Client instance, JoinArgs args) throws Exception {
		// Empty strings are rejected as well as null, despite the wording of the messages.
		if (StringExtensions.isNullOrEmpty(args.getChannel())) {
			throw new Exception("channel cannot be null.");
		}
		if (StringExtensions.isNullOrEmpty(args.getUserId())) {
			throw new Exception("userId cannot be null.");
		}
		if (StringExtensions.isNullOrEmpty(args.getUserNickname())) {
			throw new Exception("userNickname cannot be null.");
		}
		// initialize the join state and store the user ID and nickname.
		args.setDynamicValue(_joinStateKey, new JoinState());
		// The requested ID and nickname are stored now so that failure events can report them.
		// onBindSuccess overwrites them with the values read back from the bound records.
		args.setDynamicValue(_userIdKey, args.getUserId());
		args.setDynamicValue(_userNicknameKey, args.getUserNickname());
		// bind data and subscribe.
		instance.startBatch();
		// create a new bind args.
		final BindArgs bindArgs = new BindArgs(new Record[] {new Record(getUserIdKey(args.getChannel()), Serializer.serializeString(args.getUserId())), new Record(getUserNicknameKey(args.getChannel()), Serializer.serializeString(args.getUserNickname()))});
		bindArgs.setRequestUrl(args.getRequestUrl());
		bindArgs.setRequestTimeout(args.getRequestTimeout());
		bindArgs.setSynchronous(args.getSynchronous());
		bindArgs.setOnSuccess(new SingleAction<BindSuccessArgs>() {
		
			// Any exception from the internal handler is dropped here. Exceptions thrown by the
			// user's own callbacks are routed separately, inside the raise methods.
			public void invoke(BindSuccessArgs bindSuccessArgs) {
				try {
					ClientExtensions.onBindSuccess(bindSuccessArgs);
				}
				catch (Exception ex) {
				}
			}
		});
		bindArgs.setOnFailure(new SingleAction<BindFailureArgs>() {
		
			public void invoke(BindFailureArgs bindFailureArgs) {
				try {
					ClientExtensions.onBindFailure(bindFailureArgs);
				}
				catch (Exception ex) {
				}
			}
		});
		bindArgs.setDynamicProperties(args.getDynamicProperties());
		// put the join args in the bind state so we can access them later.
		bindArgs.setDynamicValue(_argsKey, args);
		bindArgs.copyExtensions(args);
		// bind now.
		instance.bind(bindArgs);
		// create a new subscribe args.
		final SubscribeArgs subscribeArgs = new SubscribeArgs(args.getChannels(), args.getTag());
		subscribeArgs.setRequestUrl(args.getRequestUrl());
		subscribeArgs.setRequestTimeout(args.getRequestTimeout());
		subscribeArgs.setSynchronous(args.getSynchronous());
		subscribeArgs.setOnSuccess(new SingleAction<SubscribeSuccessArgs>() {
		
			public void invoke(SubscribeSuccessArgs subscribeSuccessArgs) {
				try {
					ClientExtensions.onSubscribeSuccess(subscribeSuccessArgs);
				}
				catch (Exception ex) {
				}
			}
		});
		subscribeArgs.setOnFailure(new SingleAction<SubscribeFailureArgs>() {
		
			public void invoke(SubscribeFailureArgs subscribeFailureArgs) {
				try {
					ClientExtensions.onSubscribeFailure(subscribeFailureArgs);
				}
				catch (Exception ex) {
				}
			}
		});
		subscribeArgs.setOnReceive(new SingleAction<SubscribeReceiveArgs>() {
		
			public void invoke(SubscribeReceiveArgs receiveArgs) {
				try {
					ClientExtensions.onReceive(receiveArgs);
				}
				catch (Exception ex) {
					// onReceive calls the user's callback directly, so its exceptions, and any from reading
					// the publisher's records, are routed here.
					if (!receiveArgs.getClient().raiseUnhandledException(ex)) {
						AsyncException.asyncThrow(ex, "Client -> Join -> OnReceive");
					}
				}
			}
		});
		subscribeArgs.setDynamicProperties(args.getDynamicProperties());
		SubscribeArgsExtensions.setOnClientSubscribe(subscribeArgs, new SingleAction<ClientSubscribeArgs>() {
		
			public void invoke(ClientSubscribeArgs clientSubscribeArgs) {
				try {
					ClientExtensions.onClientSubscribe(clientSubscribeArgs);
				}
				catch (Exception ex) {
				}
			}
		});
		SubscribeArgsExtensions.setOnClientUnsubscribe(subscribeArgs, new SingleAction<ClientUnsubscribeArgs>() {
		
			public void invoke(ClientUnsubscribeArgs clientUnsubscribeArgs) {
				try {
					ClientExtensions.onClientUnsubscribe(clientUnsubscribeArgs);
				}
				catch (Exception ex) {
				}
			}
		});
		// put the join args in the subscribe state so we can access them later.
		subscribeArgs.setDynamicValue(_argsKey, args);
		subscribeArgs.copyExtensions(args);
		// subscribe now.
		instance.subscribe(subscribeArgs);
		// end and flush the batch.
		instance.endBatch();
		return instance;
	}

	/** 
	 Leaves a channel.
	 
	 <param name="args">The leave arguments.</param>
	 <param name="instance">The <see cref="Client" /> instance.</param>
	 @throws Exception 
	*/
	public static Client leave(Client instance, LeaveArgs args) throws Exception {
		if (StringExtensions.isNullOrEmpty(args.getChannel())) {
			throw new Exception("channel cannot be null.");
		}
		// initialize the leave state.
		args.setDynamicValue(_leaveStateKey, new LeaveState());
		// unsubscribe and unbind data.
		instance.startBatch();
		// create a new unsubscribe args.
		final UnsubscribeArgs unsubscribeArgs = new UnsubscribeArgs(args.getChannels(), args.getTag());
		unsubscribeArgs.setRequestUrl(args.getRequestUrl());
		unsubscribeArgs.setRequestTimeout(args.getRequestTimeout());
		unsubscribeArgs.setSynchronous(args.getSynchronous());
		unsubscribeArgs.setOnSuccess(new SingleAction<UnsubscribeSuccessArgs>() {
		
			public void invoke(UnsubscribeSuccessArgs unsubscribeSuccessArgs) {
				try {
					ClientExtensions.onUnsubscribeSuccess(unsubscribeSuccessArgs);
				}
				catch (Exception ex) {
				}
			}
		});
		unsubscribeArgs.setOnFailure(new SingleAction<UnsubscribeFailureArgs>() {
		
			public void invoke(UnsubscribeFailureArgs unsubscribeFailureArgs) {
				try {
					ClientExtensions.onUnsubscribeFailure(unsubscribeFailureArgs);
				}
				catch (Exception ex) {
				}
			}
		});
		unsubscribeArgs.setDynamicProperties(args.getDynamicProperties());
		// put the leave args in the unsubscribe state so we can access them later.
		unsubscribeArgs.setDynamicValue(_argsKey, args);
		unsubscribeArgs.copyExtensions(args);
		// unsubscribe now.
		instance.unsubscribe(unsubscribeArgs);
		// create a new unbind args.
		final UnbindArgs unbindArgs = new UnbindArgs(new Record[] {new Record(getUserIdKey(args.getChannel())), new Record(getUserNicknameKey(args.getChannel()))});
		unbindArgs.setRequestUrl(args.getRequestUrl());
		unbindArgs.setRequestTimeout(args.getRequestTimeout());
		unbindArgs.setSynchronous(args.getSynchronous());
		unbindArgs.setOnSuccess(new SingleAction<UnbindSuccessArgs>() {
		
			public void invoke(UnbindSuccessArgs unbindSuccessArgs) {
				try {
					ClientExtensions.onUnbindSuccess(unbindSuccessArgs);
				}
				catch (Exception ex) {
				}
			}
		});
		unbindArgs.setOnFailure(new SingleAction<UnbindFailureArgs>() {
		
			public void invoke(UnbindFailureArgs unbindFailureArgs) {
				try {
					ClientExtensions.onUnbindFailure(unbindFailureArgs);
				}
				catch (Exception ex) {
				}
			}
		});
		unbindArgs.setDynamicProperties(args.getDynamicProperties());
		// put the leave args in the unbind state so we can access them later.
		unbindArgs.setDynamicValue(_argsKey, args);
		unbindArgs.copyExtensions(args);
		// unbind now.
		instance.unbind(unbindArgs);
		// end and flush the batch.
		instance.endBatch();
		return instance;
	}

	// Join event handlers.
	/** 
	 Processes a join/bind failure.
	 
	 <param name="bindFailureArgs">The bind failure arguments.</param>
	*/
	private static void onBindFailure(BindFailureArgs bindFailureArgs) {
		JoinArgs args = (JoinArgs)bindFailureArgs.getDynamicValue(_argsKey);
		JoinState joinState = (JoinState)args.getDynamicValue(_joinStateKey);
		// A bind failure is only recorded here. The join failure events are raised later, from the
		// subscribe handlers.
		joinState.updateBindFailure(bindFailureArgs);
	}

	/** 
	 Processes a bind success.
	 
	 <param name="bindSuccessArgs">The bind success arguments.</param>
	 @throws Exception 
	*/
	private static void onBindSuccess(BindSuccessArgs bindSuccessArgs) throws Exception {
		JoinArgs args = (JoinArgs)bindSuccessArgs.getDynamicValue(_argsKey);
		JoinState joinState = (JoinState)args.getDynamicValue(_joinStateKey);
		// mark the args as bind success.
		joinState.updateBindSuccess(bindSuccessArgs);
		// store the user ID and nickname bound to the channel.
		args.setDynamicValue(_userIdKey, getUserIdFromArray(bindSuccessArgs.getRecords(), args.getChannel()));
		args.setDynamicValue(_userNicknameKey, getUserNicknameFromArray(bindSuccessArgs.getRecords(), args.getChannel()));
	}

	// Subscribe event handlers.
	/** 
	 Processes a client subscribe notification.
	 
	 <param name="clientSubscribeArgs">The client subscribe arguments.</param>
	 @throws Exception 
	*/
	private static void onClientSubscribe(ClientSubscribeArgs clientSubscribeArgs) throws Exception {
		JoinArgs args = (JoinArgs)clientSubscribeArgs.getDynamicValue(_argsKey);
		// process the subscription change.
		process(SubscriberChangeType.Subscribe, clientSubscribeArgs.getSubscribedClient(), clientSubscribeArgs.getChannel(), args, clientSubscribeArgs, true);
	}

	/** 
	 Processes a client unsubscribe notification.
	 
	 <param name="clientUnsubscribeArgs">The client unsubscribe arguments.</param>
	 @throws Exception 
	*/
	private static void onClientUnsubscribe(ClientUnsubscribeArgs clientUnsubscribeArgs) throws Exception {
		JoinArgs args = (JoinArgs)clientUnsubscribeArgs.getDynamicValue(_argsKey);
		// process the subscription change.
		process(SubscriberChangeType.Unsubscribe, clientUnsubscribeArgs.getUnsubscribedClient(), clientUnsubscribeArgs.getChannel(), args, clientUnsubscribeArgs, true);
	}

	/** 
	 Processes a subscribe receive.
	 
	 <param name="receiveArgs">The receive arguments.</param>
	 @throws Exception 
	*/
	private static void onReceive(SubscribeReceiveArgs receiveArgs) throws Exception {
		JoinArgs args = (JoinArgs)receiveArgs.getDynamicValue(_argsKey);
		// get the user that published the message.
		ChatUser user = getUser(receiveArgs.getPublishingClient().getClientId(), receiveArgs.getPublishingClient().getBoundRecords(), args.getChannel());
		// if the publishing client ID is set (which it should), and we're using a user cache,
		// check for any additional user clients in the cache we are aware of.
		if (receiveArgs.getPublishingClient().getClientId().getHasValue()) {
			HashMap<String,HashMap<String,HashMap<String,Record>>> userCache = (HashMap<String,HashMap<String,HashMap<String,Record>>>)args.getDynamicValue(_userCacheKey);
			Object userCacheLock = args.getDynamicValue(_userCacheLockKey);
			if (userCache != null && userCacheLock != null) {
				synchronized (userCacheLock) {
					Holder<HashMap<String,HashMap<String,Record>>> clientSet = new Holder<HashMap<String,HashMap<String,Record>>>(null);
					HashMapExtensions.tryGetValue(userCache, user.getUserId(), clientSet);
					// if the user is already tracked by the cache, add in the clients.
					if (clientSet.getValue() != null) {
						user.loadClientSet(clientSet.getValue());
					}
				}
			}
		}
		JoinReceiveArgs joinReceiveArgs = new JoinReceiveArgs(receiveArgs.getChannel(), receiveArgs.getDataJson(), receiveArgs.getDataBytes(), receiveArgs.getConnectionType(), receiveArgs.getReconnectAfter());
		joinReceiveArgs.__publishingUser = user;
		// These are the local user's ID and nickname as last stored on the args.
		joinReceiveArgs.__userId = (String)args.getDynamicValue(_userIdKey);
		joinReceiveArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
		joinReceiveArgs.setClient(receiveArgs.getClient());
		joinReceiveArgs.setTimestamp(receiveArgs.getTimestamp());
		joinReceiveArgs.setDynamicProperties(args.getDynamicProperties());
		joinReceiveArgs.copyExtensions(receiveArgs);
		args.getOnReceive().invoke(joinReceiveArgs);
	}

	/** 
	 Processes a subscribe failure.
	 
	 <param name="subscribeFailureArgs">The subscribe failure arguments.</param>
	 @throws Exception 
	*/
	private static void onSubscribeFailure(SubscribeFailureArgs subscribeFailureArgs) throws Exception {
		JoinArgs args = (JoinArgs)subscribeFailureArgs.getDynamicValue(_argsKey);
		JoinState joinState = (JoinState)args.getDynamicValue(_joinStateKey);
		joinState.updateSubscribeFailure(subscribeFailureArgs);
		// if the bind succeeded, but the subscribe failed.
		if (joinState.getBindSuccess()) {
			raiseJoinFailure(args, subscribeFailureArgs, subscribeFailureArgs.getIsResubscribe(), subscribeFailureArgs.getChannels(), new Exception(StringExtensions.format("Join failed (bind succeeded, but subscribe failed [{0}]).", subscribeFailureArgs.getException().getMessage())));
		}
		else {
			raiseJoinFailure(args, subscribeFailureArgs, subscribeFailureArgs.getIsResubscribe(), subscribeFailureArgs.getChannels(), new Exception(StringExtensions.format("Join failed (bind failed [{0}] and subscribe failed [{1}]).", joinState.getBindFailureArgs().getException().getMessage(), subscribeFailureArgs.getException().getMessage())));
		}
	}

	/** 
	 Processes a subscribe success.
	 
	 <param name="subscribeSuccessArgs">The subscribe success arguments.</param>
	 @throws Exception 
	*/
	private static void onSubscribeSuccess(SubscribeSuccessArgs subscribeSuccessArgs) throws Exception {
		JoinArgs args = (JoinArgs)subscribeSuccessArgs.getDynamicValue(_argsKey);
		JoinState joinState = (JoinState)args.getDynamicValue(_joinStateKey);
		joinState.updateSubscribeSuccess(subscribeSuccessArgs);
		// we've joined successfully, initialize the user cache.
		args.setDynamicValue(_userCacheKey, new HashMap<String,HashMap<String,HashMap<String,Record>>>());
		args.setDynamicValue(_userCacheLockKey, new Object());
		// check to see if the bind failed for some reason.
		if (!joinState.getBindSuccess()) {
			raiseJoinFailure(args, joinState.getBindFailureArgs(), subscribeSuccessArgs.getIsResubscribe(), subscribeSuccessArgs.getChannels(), new Exception(StringExtensions.format("Join failed (subscribe succeeded, but bind failed [{0}]).", joinState.getBindFailureArgs().getException().getMessage())));
		}
		else {
			// capture the subscribed users.
			SubscribedClient[] subscribedClients = HashMapExtensions.getItem(SubscribeSuccessArgsExtensions.getSubscribedClients(subscribeSuccessArgs)).get(subscribeSuccessArgs.getChannel());
			HashMap<String,ChatUser> clientUsers = new HashMap<String,ChatUser>();
			// loop through all subscribers.
			for (SubscribedClient client: subscribedClients) {
				// process the subscription change.
				ChatUser user = process(SubscriberChangeType.Subscribe, client, subscribeSuccessArgs.getChannel(), args, subscribeSuccessArgs, false);
				// careful not to double up, so check the user.
				if (user != null) {
					// The map is keyed by user ID, so a user with several clients appears only
					// once. A later client replaces the earlier ChatUser, which already carries
					// the cached client set.
					HashMapExtensions.getItem(clientUsers).put(user.getUserId(), user);
				}
			}
			// create the user array.
			ArrayList<ChatUser> users = new ArrayList<ChatUser>();
			for (ChatUser user: HashMapExtensions.getValues(clientUsers)) {
				users.add(user);
			}
			raiseJoinSuccess(args, subscribeSuccessArgs, users);
		}
	}

	// Leave event handlers.
	/** 
	 Processes an unbind failure.
	 
	 <param name="unbindFailureArgs">The unbind failure arguments.</param>
	 @throws Exception 
	*/
	private static void onUnbindFailure(UnbindFailureArgs unbindFailureArgs) throws Exception {
		LeaveArgs args = (LeaveArgs)unbindFailureArgs.getDynamicValue(_argsKey);
		LeaveState leaveState = (LeaveState)args.getDynamicValue(_leaveStateKey);
		leaveState.updateUnbindFailure(unbindFailureArgs);
		// if the unsubscribe succeeded, but the unbind failed.
		if (leaveState.getUnsubscribeSuccess()) {
			raiseLeaveFailure(args, unbindFailureArgs, leaveState.getUnsubscribeSuccessArgs().getChannels(), new Exception(StringExtensions.format("Leave failed (unsubscribe succeeded, but unbind failed [{0}]).", unbindFailureArgs.getException().getMessage())));
		}
		else {
			raiseLeaveFailure(args, unbindFailureArgs, leaveState.getUnsubscribeFailureArgs().getChannels(), new Exception(StringExtensions.format("Leave failed (unsubscribe failed [{0}] and unbind failed [{1}]).", leaveState.getUnsubscribeFailureArgs().getException().getMessage(), unbindFailureArgs.getException().getMessage())));
		}
	}

	/** 
	 Processes a unbind success.
	 
	 <param name="unbindSuccessArgs">The unbind  success arguments.</param>
	 @throws Exception 
	*/
	private static void onUnbindSuccess(UnbindSuccessArgs unbindSuccessArgs) throws Exception {
		LeaveArgs args = (LeaveArgs)unbindSuccessArgs.getDynamicValue(_argsKey);
		LeaveState leaveState = (LeaveState)args.getDynamicValue(_leaveStateKey);
		leaveState.updateUnbindSuccess(unbindSuccessArgs);
		// store the user ID and nickname from the unbound records.
		args.setDynamicValue(_userIdKey, getUserIdFromArray(unbindSuccessArgs.getRecords(), args.getChannel()));
		args.setDynamicValue(_userNicknameKey, getUserNicknameFromArray(unbindSuccessArgs.getRecords(), args.getChannel()));
		// check to see if the unsubscribe failed for some reason.
		if (!leaveState.getUnsubscribeSuccess()) {
			raiseLeaveFailure(args, leaveState.getUnsubscribeFailureArgs(), leaveState.getUnsubscribeFailureArgs().getChannels(), new Exception(StringExtensions.format("Leave failed (unbind succeeded, but unsubscribe failed [{0}]).", leaveState.getUnsubscribeFailureArgs().getException().getMessage())));
		}
		else {
			raiseLeaveSuccess(args, leaveState.getUnsubscribeSuccessArgs());
		}
	}

	/** 
	 Processes a unsubscribe failure.
	 
	 <param name="unsubscribeFailureArgs">The unsubscribe failure arguments.</param>
	*/
	private static void onUnsubscribeFailure(UnsubscribeFailureArgs unsubscribeFailureArgs) {
		LeaveArgs args = (LeaveArgs)unsubscribeFailureArgs.getDynamicValue(_argsKey);
		LeaveState leaveState = (LeaveState)args.getDynamicValue(_leaveStateKey);
		// An unsubscribe failure is only recorded here. The leave failure events are raised later,
		// from the unbind handlers.
		leaveState.updateUnsubscribeFailure(unsubscribeFailureArgs);
	}

	/** 
	 Processes a unsubscribe success.
	 
	 <param name="unsubscribeSuccessArgs">The unsubscribe success arguments.</param>
	*/
	private static void onUnsubscribeSuccess(UnsubscribeSuccessArgs unsubscribeSuccessArgs) {
		LeaveArgs args = (LeaveArgs)unsubscribeSuccessArgs.getDynamicValue(_argsKey);
		LeaveState leaveState = (LeaveState)args.getDynamicValue(_leaveStateKey);
		leaveState.updateUnsubscribeSuccess(unsubscribeSuccessArgs);
	}

	/** 
	 Processes the specified client for the given change type.
	 
	 <param name="changeType">A type of change.</param>
	 <param name="client">A client. @type SubscribedClient</param>
	 <param name="channel">The channel.</param>
	 <param name="args">A JoinArgs instance.</param>
	 <param name="outputArgs">A BaseOutputArgs instance.</param>
	 <param name="raiseEvents">Indicates whether or not to raise events.</param>
	 @throws Exception 
	*/
	private static ChatUser process(SubscriberChangeType changeType, SubscribedClient client, String channel, JoinArgs args, BaseOutputArgs outputArgs, boolean raiseEvents) throws Exception {
		HashMap<String,HashMap<String,HashMap<String,Record>>> userCache = (HashMap<String,HashMap<String,HashMap<String,Record>>>)args.getDynamicValue(_userCacheKey);
		Object userCacheLock = args.getDynamicValue(_userCacheLockKey);
		// if the user cache does not exist, skip.
		if (userCache == null || userCacheLock == null) {
			return null;
		}
		// The user is built from records bound under args.getChannel(), the joined channel, not
		// from the channel parameter. The channel parameter is used only when building the event
		// args.
		ChatUser user = getUser(new NullableGuid(client.getClientId()), client.getBoundRecords(), args.getChannel());
		// if there's no user.
		if (user.getUserId() == null) {
			// This enum check is null-safe, so a null change type takes the unsubscribe branch.
			if (((changeType == null) ? (changeType == SubscriberChangeType.Subscribe) : changeType.equals(SubscriberChangeType.Subscribe))) {
				Log.warn("A remote client subscribed but a user ID was not bound. Is the remote client using the Chat extension, or did they leave multiple times?");
			}
			else {
				Log.warn("A remote client unsubscribed but a user ID was not bound. Is the remote client using the Chat extension, or did they leave multiple times?");
			}
			return null;
		}
		// if the user is this client, skip.
		if (((user.getUserId() == null) ? (user.getUserId() == (String)args.getDynamicValue(_userIdKey)) : user.getUserId().equals((String)args.getDynamicValue(_userIdKey)))) {
			return null;
		}
		// This is set only when the user's client count crosses between 0 and 1, and it controls
		// both the cache update and the user-level event.
		boolean changed = false;
		// if this is a subscribe.
		if (((changeType == null) ? (changeType == SubscriberChangeType.Subscribe) : changeType.equals(SubscriberChangeType.Subscribe))) {
			// Cache updates take the per-join lock object stored beside the cache, and onReceive
			// reads the same map under the same lock. Join events are raised only after the lock
			// is released, so user handlers never run while holding it.
			synchronized (userCacheLock) {
				Holder<HashMap<String,HashMap<String,Record>>> clientSet = new Holder<HashMap<String,HashMap<String,Record>>>(null);
				boolean found = HashMapExtensions.tryGetValue(userCache, user.getUserId(), clientSet);
				// if the user isn't in the cache, create a new client map.
				if (!found) {
					clientSet.setValue(new HashMap<String,HashMap<String,Record>>());
				}
				// add or replace the client's records.
				HashMapExtensions.getItem(clientSet.getValue()).put(client.getClientId().toString(), client.getBoundRecords());
				// if we just added to the index (or created the index), then mark
				// the user as changed so we can add it to the cache below and raise a UserJoin event.
				if (HashMapExtensions.getCount(clientSet.getValue()) == 1) {
					changed = true;
				}
				user.loadClientSet(clientSet.getValue());
				// add the client map to the cache.
				if (changed) {
					HashMapExtensions.getItem(userCache).put(user.getUserId(), clientSet.getValue());
				}
			}
			// if the cache changed (the user was added), raise the user join event.
			if (changed) {
				final SingleAction<UserJoinArgs> onUserJoin = args.getOnUserJoin();
				if (raiseEvents && onUserJoin != null) {
					UserJoinArgs userJoinArgs = new UserJoinArgs(channel, client);
					userJoinArgs.__joinedUser = user;
					userJoinArgs.__userId = (String)args.getDynamicValue(_userIdKey);
					userJoinArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
					userJoinArgs.setClient(outputArgs.getClient());
					userJoinArgs.setTimestamp(outputArgs.getTimestamp());
					userJoinArgs.setDynamicProperties(outputArgs.getDynamicProperties());
					userJoinArgs.copyExtensions(outputArgs);
					onUserJoin.invoke(userJoinArgs);
				}
			}
			if (raiseEvents) {
				// raise the user client join event.
				final SingleAction<UserClientJoinArgs> onUserClientJoin = args.getOnUserClientJoin();
				if (onUserClientJoin != null) {
					UserClientJoinArgs userClientJoinArgs = new UserClientJoinArgs(channel, client);
					userClientJoinArgs.__joinedUser = user;
					userClientJoinArgs.__userId = (String)args.getDynamicValue(_userIdKey);
					userClientJoinArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
					userClientJoinArgs.setClient(outputArgs.getClient());
					userClientJoinArgs.setTimestamp(outputArgs.getTimestamp());
					userClientJoinArgs.setDynamicProperties(outputArgs.getDynamicProperties());
					userClientJoinArgs.copyExtensions(outputArgs);
					onUserClientJoin.invoke(userClientJoinArgs);
				}
			}
			// return the user.
			return user;
		}
		else {
			// this is an unsubscribe.
			synchronized (userCacheLock) {
				Holder<HashMap<String,HashMap<String,Record>>> clientSet = new Holder<HashMap<String,HashMap<String,Record>>>(null);
				boolean found = HashMapExtensions.tryGetValue(userCache, user.getUserId(), clientSet);
				// if the user isn't in the cache, return immediately
				if (!found) {
					Log.debug("Unsubscribe notification received, but no user associated with the client ID was found.");
					return null;
				}
				// load the client map onto the user object
				user.loadClientSet(clientSet.getValue());
				// remove the client.
				HashMapExtensions.remove(clientSet.getValue(), client.getClientId().toString());
				// if we just removed from the index, then mark the user as changed
				// so we can remove it from the cache below and raise a UserLeave event.
				if (HashMapExtensions.getCount(clientSet.getValue()) == 0) {
					changed = true;
				}
				// remove the client map.
				if (changed) {
					HashMapExtensions.remove(userCache, user.getUserId());
				}
			}
			// raise the user client leave event.
			if (raiseEvents) {
				final SingleAction<UserClientLeaveArgs> onUserClientLeave = args.getOnUserClientLeave();
				if (onUserClientLeave != null) {
					UserClientLeaveArgs userClientLeaveArgs = new UserClientLeaveArgs(channel, client);
					userClientLeaveArgs.__leftUser = user;
					userClientLeaveArgs.__userId = (String)args.getDynamicValue(_userIdKey);
					userClientLeaveArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
					userClientLeaveArgs.setClient(outputArgs.getClient());
					userClientLeaveArgs.setTimestamp(outputArgs.getTimestamp());
					userClientLeaveArgs.setDynamicProperties(outputArgs.getDynamicProperties());
					userClientLeaveArgs.copyExtensions(outputArgs);
					onUserClientLeave.invoke(userClientLeaveArgs);
				}
			}
			// if the cache changed (the user was removed), raise the user left event.
			if (changed) {
				final SingleAction<UserLeaveArgs> onUserLeave = args.getOnUserLeave();
				if (raiseEvents && onUserLeave != null) {
					UserLeaveArgs userLeaveArgs = new UserLeaveArgs(channel, client);
					userLeaveArgs.__leftUser = user;
					userLeaveArgs.__userId = (String)args.getDynamicValue(_userIdKey);
					userLeaveArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
					userLeaveArgs.setClient(outputArgs.getClient());
					userLeaveArgs.setTimestamp(outputArgs.getTimestamp());
					userLeaveArgs.setDynamicProperties(outputArgs.getDynamicProperties());
					userLeaveArgs.copyExtensions(outputArgs);
					onUserLeave.invoke(userLeaveArgs);
				}
			}
			return user;
		}
	}

	/** 
	 Raises the failure and complete events for the join.
	 
	 <param name="args">A JoinArgs instance.</param>
	 <param name="baseFailureArgs">A BaseFailureArgs instance.</param>
	 <param name="isRejoin">Indicates whether or not this is a rejoin.</param>
	 <param name="channels">The channels.</param>
	 <param name="exception">An Exception instance.</param>
	 @throws Exception 
	*/
	private static void raiseJoinFailure(final JoinArgs args, final BaseFailureArgs baseFailureArgs, boolean isRejoin, String[] channels, final Exception exception) throws Exception {
		final SingleAction<JoinFailureArgs> onFailure = args.getOnFailure();
		// Retry stays false when no onFailure handler is set. Otherwise the handler starts from
		// the retry value of the underlying failure and may change it.
		boolean retry = false;
		// if onFailure is set, raise it when the join fails.
		if (onFailure != null) {
			JoinFailureArgs joinFailureArgs = new JoinFailureArgs();
			joinFailureArgs.__channels = channels;
			joinFailureArgs.__userId = (String)args.getDynamicValue(_userIdKey);
			joinFailureArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
			joinFailureArgs.__isRejoin = isRejoin;
			joinFailureArgs.setRetry(baseFailureArgs.getRetry());
			joinFailureArgs.setClient(baseFailureArgs.getClient());
			joinFailureArgs.setException(exception);
			joinFailureArgs.setTimestamp(baseFailureArgs.getTimestamp());
			joinFailureArgs.setDynamicProperties(args.getDynamicProperties());
			joinFailureArgs.copyExtensions(baseFailureArgs);
			try {
				onFailure.invoke(joinFailureArgs);
			}
			catch (Exception ex) {
				if (!baseFailureArgs.getClient().raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Client -> Join -> OnFailure");
				}
			}
			// the retry setting can be modified by the handler.
			retry = joinFailureArgs.getRetry();
		}
		final SingleAction<JoinCompleteArgs> onComplete = args.getOnComplete();
		// if onComplete is set, raise it when the join failed.
		if (onComplete != null) {
			JoinCompleteArgs joinCompleteArgs = new JoinCompleteArgs();
			joinCompleteArgs.__isRejoin = isRejoin;
			joinCompleteArgs.setClient(baseFailureArgs.getClient());
			joinCompleteArgs.setTimestamp(baseFailureArgs.getTimestamp());
			joinCompleteArgs.setDynamicProperties(args.getDynamicProperties());
			joinCompleteArgs.copyExtensions(baseFailureArgs);
			try {
				onComplete.invoke(joinCompleteArgs);
			}
			catch (Exception ex) {
				if (!baseFailureArgs.getClient().raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Client -> Join -> OnComplete");
				}
			}
		}
		// handle retry.
		if (retry) {
			args.setIsRetry(true);
			join(baseFailureArgs.getClient(), args);
		}
	}

	/** 
	 Raises the success and complete events for the join.
	 
	 <param name="args">A JoinArgs instance.</param>
	 <param name="subscribeSuccessArgs">A SubscribeSuccessArgs instance.</param>
	 <param name="users">The users.</param>
	 @throws Exception 
	*/
	private static void raiseJoinSuccess(JoinArgs args, SubscribeSuccessArgs subscribeSuccessArgs, ArrayList<ChatUser> users) throws Exception {
		final SingleAction<JoinSuccessArgs> onSuccess = args.getOnSuccess();
		// if onSuccess is set, raise it now.
		if (onSuccess != null) {
			JoinSuccessArgs joinSuccessArgs = new JoinSuccessArgs();
			joinSuccessArgs.__channels = subscribeSuccessArgs.getChannels();
			joinSuccessArgs.__userId = (String)args.getDynamicValue(_userIdKey);
			joinSuccessArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
			joinSuccessArgs.__users = users.toArray(new ChatUser[0]);
			joinSuccessArgs.__isRejoin = subscribeSuccessArgs.getIsResubscribe();
			joinSuccessArgs.setClient(subscribeSuccessArgs.getClient());
			joinSuccessArgs.setTimestamp(subscribeSuccessArgs.getTimestamp());
			joinSuccessArgs.setDynamicProperties(args.getDynamicProperties());
			joinSuccessArgs.copyExtensions(subscribeSuccessArgs);
			try {
				onSuccess.invoke(joinSuccessArgs);
			}
			catch (Exception ex) {
				// A callback exception is handed to the client hook, or rethrown asynchronously,
				// so OnComplete is still raised.
				if (!subscribeSuccessArgs.getClient().raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Client -> Join -> OnSuccess");
				}
			}
		}
		final SingleAction<JoinCompleteArgs> onComplete = args.getOnComplete();
		// if onComplete is set, raise it now.
		if (onComplete != null) {
			JoinCompleteArgs joinCompleteArgs = new JoinCompleteArgs();
			joinCompleteArgs.__isRejoin = subscribeSuccessArgs.getIsResubscribe();
			joinCompleteArgs.setClient(subscribeSuccessArgs.getClient());
			joinCompleteArgs.setTimestamp(subscribeSuccessArgs.getTimestamp());
			joinCompleteArgs.setDynamicProperties(args.getDynamicProperties());
			joinCompleteArgs.copyExtensions(subscribeSuccessArgs);
			try {
				onComplete.invoke(joinCompleteArgs);
			}
			catch (Exception ex) {
				if (!subscribeSuccessArgs.getClient().raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Client -> Join -> OnComplete");
				}
			}
		}
	}

	/** 
	 Raises the failure and complete events for the leave.
	 
	 <param name="args">A LeaveArgs instance.</param>
	 <param name="baseFailureArgs">A BaseFailureArgs instance.</param>
	 <param name="channels">The channels.</param>
	 <param name="exception">An Exception instance.</param>
	 @throws Exception 
	*/
	private static void raiseLeaveFailure(final LeaveArgs args, final BaseFailureArgs baseFailureArgs, String[] channels, final Exception exception) throws Exception {
		final SingleAction<LeaveFailureArgs> onFailure = args.getOnFailure();
		boolean retry = false;
		// if onFailure is set, raise it when the leave fails.
		if (onFailure != null) {
			LeaveFailureArgs leaveFailureArgs = new LeaveFailureArgs();
			leaveFailureArgs.__channels = channels;
			leaveFailureArgs.__userId = Global.tryCast(args.getDynamicValue(_userIdKey), String.class);
			leaveFailureArgs.__userNickname = Global.tryCast(args.getDynamicValue(_userNicknameKey), String.class);
			leaveFailureArgs.setRetry(baseFailureArgs.getRetry());
			leaveFailureArgs.setClient(baseFailureArgs.getClient());
			leaveFailureArgs.setException(exception);
			leaveFailureArgs.setTimestamp(baseFailureArgs.getTimestamp());
			leaveFailureArgs.setDynamicProperties(args.getDynamicProperties());
			leaveFailureArgs.copyExtensions(baseFailureArgs);
			try {
				onFailure.invoke(leaveFailureArgs);
			}
			catch (Exception ex) {
				// A handler exception goes first to the client's unhandled-exception hook. If the
				// hook returns false, the exception is rethrown asynchronously, so OnComplete
				// still runs either way.
				if (!baseFailureArgs.getClient().raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Client -> Leave -> OnFailure");
				}
			}
			// the retry setting can be modified by the handler.
			retry = leaveFailureArgs.getRetry();
		}
		final SingleAction<LeaveCompleteArgs> onComplete = args.getOnComplete();
		// if onComplete is set, raise it when the leave failed.
		if (onComplete != null) {
			LeaveCompleteArgs leaveCompleteArgs = new LeaveCompleteArgs();
			leaveCompleteArgs.setClient(baseFailureArgs.getClient());
			leaveCompleteArgs.setTimestamp(baseFailureArgs.getTimestamp());
			leaveCompleteArgs.setDynamicProperties(args.getDynamicProperties());
			leaveCompleteArgs.copyExtensions(baseFailureArgs);
			try {
				onComplete.invoke(leaveCompleteArgs);
			}
			catch (Exception ex) {
				if (!baseFailureArgs.getClient().raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Client -> Leave -> OnComplete");
				}
			}
		}
		// handle retry.
		if (retry) {
			args.setIsRetry(true);
			leave(baseFailureArgs.getClient(), args);
		}
	}

	/** 
	 Raises the success and complete events for the leave.
	 
	 <param name="args">A LeaveArgs instance.</param>
	 <param name="unsubscribeSuccessArgs">An UnsubscribeSuccessArgs instance.</param>
	 @throws Exception 
	*/
	private static void raiseLeaveSuccess(LeaveArgs args, UnsubscribeSuccessArgs unsubscribeSuccessArgs) throws Exception {
		final SingleAction<LeaveSuccessArgs> onSuccess = args.getOnSuccess();
		// if onSuccess is set, raise it now.
		if (onSuccess != null) {
			LeaveSuccessArgs leaveSuccessArgs = new LeaveSuccessArgs();
			leaveSuccessArgs.__channels = unsubscribeSuccessArgs.getChannels();
			leaveSuccessArgs.__userId = (String)args.getDynamicValue(_userIdKey);
			leaveSuccessArgs.__userNickname = (String)args.getDynamicValue(_userNicknameKey);
			leaveSuccessArgs.setClient(unsubscribeSuccessArgs.getClient());
			leaveSuccessArgs.setTimestamp(unsubscribeSuccessArgs.getTimestamp());
			leaveSuccessArgs.setDynamicProperties(args.getDynamicProperties());
			leaveSuccessArgs.copyExtensions(unsubscribeSuccessArgs);
			try {
				onSuccess.invoke(leaveSuccessArgs);
			}
			catch (Exception ex) {
				// A callback exception is handed to the client hook, or rethrown asynchronously,
				// so OnComplete is still raised.
				if (!unsubscribeSuccessArgs.getClient().raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Client -> Leave -> OnSuccess");
				}
			}
		}
		final SingleAction<LeaveCompleteArgs> onComplete = args.getOnComplete();
		// if onComplete is set, raise it now.
		if (onComplete != null) {
			LeaveCompleteArgs leaveCompleteArgs = new LeaveCompleteArgs();
			leaveCompleteArgs.setClient(unsubscribeSuccessArgs.getClient());
			leaveCompleteArgs.setTimestamp(unsubscribeSuccessArgs.getTimestamp());
			leaveCompleteArgs.setDynamicProperties(args.getDynamicProperties());
			leaveCompleteArgs.copyExtensions(unsubscribeSuccessArgs);
			try {
				onComplete.invoke(leaveCompleteArgs);
			}
			catch (Exception ex) {
				if (!unsubscribeSuccessArgs.getClient().raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, "Client -> Leave -> OnComplete");
				}
			}
		}
	}
}
