package fm.websync;

import fm.Deferrer;
import fm.Delegate;
import fm.DoubleAction;
import fm.Guid;
import fm.Holder;
import fm.HttpRequestCreatedArgs;
import fm.HttpResponseReceivedArgs;
import fm.HttpTransfer;
import fm.IntegerMap;
import fm.ManagedThread;
import fm.NullableBoolean;
import fm.NullableDate;
import fm.NullableGuid;
import fm.NullableInteger;
import fm.SingleAction;
import fm.SingleFunction;
import fm.WebSocket;
import fm.WebSocketOpenFailureArgs;
import fm.WebSocketOpenSuccessArgs;
import fm.WebSocketStreamFailureArgs;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 Instances of this class are the primary interface for communicating with the server.
 */
public class Client extends fm.websync.BaseClient
{
	/** 
	 This is the key under which the method arguments are stored in a request's dynamic values.
	 */
	private static String _argsKey = "fm.args";
	/** 
	 The minimum version to advertise over the Bayeux protocol.
	 */
	private static String _bayeuxMinimumVersion = "1.0";
	/** 
	 The version to advertise over the Bayeux protocol.
	 */
	private static String _bayeuxVersion = "1.0";
	
	
	/** 
	 An event that indicates when the Bind method is complete.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientBindEndArgs> _onBindEnd;
	/** 
	 An event that indicates when the request message for a Bind method can be modified.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientBindRequestArgs> _onBindRequest;
	/** 
	 An event that indicates when the response message from a Bind method has been received.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientBindResponseArgs> _onBindResponse;
	/** 
	 An event that indicates when the Connect method is complete.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientConnectEndArgs> _onConnectEnd;
	/** 
	 An event that indicates when the request message for a Connect method can be modified.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientConnectRequestArgs> _onConnectRequest;
	/** 
	 An event that indicates when the response message from a Connect method has been received.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientConnectResponseArgs> _onConnectResponse;
	/** 
	 An event that indicates when the Disconnect method is complete.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientDisconnectEndArgs> _onDisconnectEnd;
	/** 
	 An event that indicates when the request message for a Disconnect method can be modified.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientDisconnectRequestArgs> _onDisconnectRequest;
	/** 
	 An event that indicates when the response message from a Disconnect method has been received.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientDisconnectResponseArgs> _onDisconnectResponse;
	/** 
	 An event that indicates when the Notify method is complete.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientNotifyEndArgs> _onNotifyEnd;
	/** 
	 An event that indicates when the request message for a Notify method can be modified.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientNotifyRequestArgs> _onNotifyRequest;
	/** 
	 An event that indicates when the response message from a Notify method has been received.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientNotifyResponseArgs> _onNotifyResponse;
	/** 
	 An event that indicates when the Publish method is complete.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientPublishEndArgs> _onPublishEnd;
	/** 
	 An event that indicates when the request message for a Publish method can be modified.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientPublishRequestArgs> _onPublishRequest;
	/** 
	 An event that indicates when the response message from a Publish method has been received.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientPublishResponseArgs> _onPublishResponse;
	/** 
	 An event that indicates when the Service method is complete.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientServiceEndArgs> _onServiceEnd;
	/** 
	 An event that indicates when the request message for a Service method can be modified.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientServiceRequestArgs> _onServiceRequest;
	/** 
	 An event that indicates when the response message from a Service method has been received.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientServiceResponseArgs> _onServiceResponse;
	/** 
	 An event that indicates when the Subscribe method is complete.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientSubscribeEndArgs> _onSubscribeEnd;
	/** 
	 An event that indicates when the request message for a Subscribe method can be modified.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientSubscribeRequestArgs> _onSubscribeRequest;
	/** 
	 An event that indicates when the response message from a Subscribe method has been received.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientSubscribeResponseArgs> _onSubscribeResponse;
	/** 
	 An event that indicates when the Unbind method is complete.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientUnbindEndArgs> _onUnbindEnd;
	/** 
	 An event that indicates when the request message for an Unbind method can be modified.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientUnbindRequestArgs> _onUnbindRequest;
	/** 
	 An event that indicates when the response message from an Unbind method has been received.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientUnbindResponseArgs> _onUnbindResponse;
	/** 
	 An event that indicates when the Unsubscribe method is complete.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientUnsubscribeEndArgs> _onUnsubscribeEnd;
	/** 
	 An event that indicates when the request message for an Unsubscribe method can be modified.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientUnsubscribeRequestArgs> _onUnsubscribeRequest;
	/** 
	 An event that indicates when the response message from an Unsubscribe method has been received.
	 */
	private static DoubleAction<fm.websync.Client,fm.websync.ClientUnsubscribeResponseArgs> _onUnsubscribeResponse;
	/** 
	 This is the identifier of the state object in the callback cache.
	 */
	private static String _stateKey = "fm.state";
	
	/** 
	 This stores a hashset of all the method request URLs cached and their
	 processed equivalents, to prevent excessive string manipulation at runtime.
	 */
	private static HashMap<String,String> _requestUrlCache = new HashMap<String,String>();
	
	
	/** 
	 This is the synchronization lock for the request URL cache.
	 */
	private static Object _requestUrlCacheLock = new Object();
	
	
	/** 
	 This is the client identifier associated with this client after it has
	 successfully connected to the server using the Connect method.
	 */
	private Guid _clientId;
	/** 
	 Indicates whether WebSockets should be disabled or not.
	 */
	private boolean _disableWebSockets;
	/** 
	 This uniquely identifies this client.
	 */
	private Guid _instanceId;
	/** 
	 Indicates whether the client is currently connected to the server or not.
	 */
	private boolean _isConnected;
	/** 
	 Indicates whether the client is in the process of connecting to the server.
	 */
	private boolean _isConnecting;
	/** 
	 Indicates whether the client is in the process of disconnecting from the server.
	 */
	private boolean _isDisconnecting;
	/** 
	 An event that indicates when the Bind method is complete.
	 */
	private SingleAction<fm.websync.BindCompleteArgs> _onBindComplete;
	/** 
	 An event that indicates when the Bind method encounters an error.
	 */
	private SingleAction<fm.websync.BindFailureArgs> _onBindFailure;
	/** 
	 An event that indicates when the Bind method completes without errors.
	 */
	private SingleAction<fm.websync.BindSuccessArgs> _onBindSuccess;
	/** 
	 An event that indicates when the Connect method is complete.
	 */
	private SingleAction<fm.websync.ConnectCompleteArgs> _onConnectComplete;
	/** 
	 An event that indicates when the Connect method encounters an error.
	 */
	private SingleAction<fm.websync.ConnectFailureArgs> _onConnectFailure;
	/** 
	 An event that indicates when the Connect method completes without errors.
	 */
	private SingleAction<fm.websync.ConnectSuccessArgs> _onConnectSuccess;
	/** 
	 An event that indicates when the Disconnect method is complete.
	 */
	private SingleAction<fm.websync.DisconnectCompleteArgs> _onDisconnectComplete;
	/** 
	 An event that indicates when a Notify method message is received.
	 */
	private SingleAction<fm.websync.NotifyReceiveArgs> _onNotify;
	/** 
	 An event that indicates when the Notify method is complete.
	 */
	private SingleAction<fm.websync.NotifyCompleteArgs> _onNotifyComplete;
	/** 
	 An event that indicates when the Notify method encounters an error.
	 */
	private SingleAction<fm.websync.NotifyFailureArgs> _onNotifyFailure;
	/** 
	 An event that indicates when the Notify method completes without errors.
	 */
	private SingleAction<fm.websync.NotifySuccessArgs> _onNotifySuccess;
	/** 
	 An event that indicates when the Publish method is complete.
	 */
	private SingleAction<fm.websync.PublishCompleteArgs> _onPublishComplete;
	/** 
	 An event that indicates when the Publish method encounters an error.
	 */
	private SingleAction<fm.websync.PublishFailureArgs> _onPublishFailure;
	/** 
	 An event that indicates when the Publish method completes without errors.
	 */
	private SingleAction<fm.websync.PublishSuccessArgs> _onPublishSuccess;
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has bound records to the client.
	 */
	private SingleAction<fm.websync.ServerBindArgs> _onServerBind;
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has attempted to subscribe the client to a broadcast channel.
	 */
	private SingleFunction<fm.websync.ServerSubscribeArgs,SingleAction<fm.websync.SubscribeReceiveArgs>> _onServerSubscribe;
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has unbound records from the client.
	 */
	private SingleAction<fm.websync.ServerUnbindArgs> _onServerUnbind;
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has attempted to unsubscribe the client from a broadcast channel.
	 */
	private SingleAction<fm.websync.ServerUnsubscribeArgs> _onServerUnsubscribe;
	/** 
	 An event that indicates when the Service method is complete.
	 */
	private SingleAction<fm.websync.ServiceCompleteArgs> _onServiceComplete;
	/** 
	 An event that indicates when the Service method encounters an error.
	 */
	private SingleAction<fm.websync.ServiceFailureArgs> _onServiceFailure;
	/** 
	 An event that indicates when the Service method completes without errors.
	 */
	private SingleAction<fm.websync.ServiceSuccessArgs> _onServiceSuccess;
	/** 
	 An event that indicates when the client's Connect method encounters an
	 error later on.
	 */
	private SingleAction<fm.websync.StreamFailureArgs> _onStreamFailure;
	/** 
	 An event that indicates when the Subscribe method is complete.
	 */
	private SingleAction<fm.websync.SubscribeCompleteArgs> _onSubscribeComplete;
	/** 
	 An event that indicates when the Subscribe method encounters an error.
	 */
	private SingleAction<fm.websync.SubscribeFailureArgs> _onSubscribeFailure;
	/** 
	 An event that indicates when the Subscribe method completes without errors.
	 */
	private SingleAction<fm.websync.SubscribeSuccessArgs> _onSubscribeSuccess;
	/** 
	 An event that indicates when the Unbind method is complete.
	 */
	private SingleAction<fm.websync.UnbindCompleteArgs> _onUnbindComplete;
	/** 
	 An event that indicates when the Unbind method encounters an error.
	 */
	private SingleAction<fm.websync.UnbindFailureArgs> _onUnbindFailure;
	/** 
	 An event that indicates when the Unbind method completes without errors.
	 */
	private SingleAction<fm.websync.UnbindSuccessArgs> _onUnbindSuccess;
	/** 
	 An event that indicates when the Unsubscribe method is complete.
	 */
	private SingleAction<fm.websync.UnsubscribeCompleteArgs> _onUnsubscribeComplete;
	/** 
	 An event that indicates when the Unsubscribe method encounters an error.
	 */
	private SingleAction<fm.websync.UnsubscribeFailureArgs> _onUnsubscribeFailure;
	/** 
	 An event that indicates when the Unsubscribe method completes without
	 errors.
	 */
	private SingleAction<fm.websync.UnsubscribeSuccessArgs> _onUnsubscribeSuccess;
	/** 
	 This is the no-stream message transfer instance that is maintained
	 internally for running non-streaming requests.
	 */
	private MessageTransfer _requestTransfer;
	/** 
	 This stores the original server timeout from the server.
	 */
	private int _serverTimeout;
	/** 
	 This is the session identifier associated with this client after it has
	 successfully connected to the server using the Connect method.
	 */
	private Guid _sessionId;
	/** 
	 This is the message transfer instance that is maintained internally for
	 running streaming requests (WebSocket, long-polling, etc.).
	 */
	private MessageTransfer _streamRequestTransfer;
	/** 
	 This is the base URL for streaming communication.
	 */
	private String _streamRequestUrl;
	/** 
	 This is the token appended to all request URLs sent to the server.
	 */
	private String _token;
	
	
	/** 
	 This is the connection mechanism to use when connecting to the server
	 through the connect message.
	 */
	private fm.websync.ConnectionType _connectionType = fm.websync.ConnectionType.LongPolling;
	/** 
	 This is the advice from the server to the client on the setting of
	 automatic reconnects.
	 */
	private fm.websync.NullableReconnect _lastReconnect = new fm.websync.NullableReconnect();
	/** 
	 Indicates the default for whether requests should be synchronous or not.
	 */
	private fm.NullableBoolean _synchronous = new fm.NullableBoolean();
	/** 
	 This is a counter used to uniquely identify every message.
	 */
	private int _counter = 0;
	/** 
	 This is the last backoff timeout used for a Connect retry.
	 */
	private int _lastBackoffTimeout = 0;
	/** 
	 This is the last backoff index used for a Connect retry.
	 */
	private int _lastBackoffIndex = -1;
	/** 
	 This stores an integer along with each thread identifier which reflects how
	 many event callbacks currently running on that thread.
	 */
	private fm.IntegerMap _threadCounters = new IntegerMap();
	/** 
	 This is the synchronization lock for the callback thread counters.
	 */
	private Object _threadCountersLock = new Object();
	/** 
	 This is the last server-requested interval for sending streaming messages.
	 */
	private int _lastInterval = 0;
	/** 
	 This stores received connect arguments.
	 */
	private fm.websync.ConnectArgs _connectArgs;
	/** 
	 This stores received connect responses.
	 */
	private fm.websync.ClientResponseArgs _responseArgs;
	/** 
	 This is the synchronization lock for the reconnect cache.
	 */
	private Object _reconnectCacheLock;
	/** 
	 This is a list of items that should be rebound or resubscribed when the
	 client reconnects to the server.
	 */
	private java.util.ArrayList<Extensible> _reconnectCache;
	/** 
	 This is the rebind reconnect cache.
	 */
	private HashMap<String,BindArgs> _rebindCache;
	/** 
	 This is the resubscribe reconnect cache.
	 */
	private HashMap<String,SubscribeArgs> _resubscribeCache;
	/** 
	 This is the synchronization lock for the bound records hashset.
	 */
	private Object _boundRecordsLock;
	/** 
	 This is a hashset of records that have been successfully bound to the client
	 by the server.
	 */
	private java.util.HashMap<String,Record> _boundRecords;
	/** 
	 This is the synchronization lock for the subscribed channels hashset.
	 */
	private Object _subscribedChannelsLock;
	/** 
	 This holds the subscribed broadcast channels for each tag.
	 */
	private HashMap<String,ArrayList<String>> _subscribedChannels;
	/** 
	 This is the synchronization lock for the subscribed onReceive callbacks.
	 */
	private Object _subscribedOnReceivesLock;
	/** 
	 This hashset holds all the individual onReceive callbacks for each channel
	 that a client is subscribed to.
	 */
	private java.util.HashMap<String,HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>> _subscribedOnReceives;
	/** 
	 This hashset stores dynamic callback properties that should be associated
	 with each callback and received with each message.
	 */
	private java.util.HashMap<String,java.util.HashMap<String,Object>> _subscribedDynamicProperties;
	/** 
	 This hashset holds all pending onReceives (received prior to subscribe).
	 */
	private java.util.HashMap<String,java.util.ArrayList<Message>> _pendingReceives;
	/** 
	 This is the synchronization lock for the custom onReceive callbacks.
	 */
	private Object _customOnReceivesLock;
	/** 
	 This hashset holds all the onReceives that the user has configured to
	 listen for messages sent directly to the client.
	 */
	private java.util.HashMap<String,HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>> _customOnReceives;
	/** 
	 This is the synchronization lock for the client state object.
	 */
	private Object _stateLock;
	/** 
	 This is the synchronization lock for request queueing.
	 */
	private Object _queueLock;
	/** 
	 This indicates whether the queue has been activated by the client or not.
	 */
	private boolean _queueActivated;
	/** 
	 This holds lists of requests to execute when the client is not in a batch.
	 */
	private HashMap<String,ArrayList<ClientRequest>> _requestQueue;
	/** 
	 This contains the connection types supported by the client.
	 */
	private fm.websync.ConnectionType[] _supportedConnectionTypes;
	/** 
	 This counts how many nested batches the client is in. Messages sent in a
	 batch get queued until the batch is complete and then they are sent
	 together as one network round-trip.
	 */
	private int _batchCounter;
	/** 
	 This is the synchronization lock for the batch counter.
	 */
	private Object _batchCounterLock;
	/** 
	 This flag indicates whether WebSockets has actually opened or not.
	 */
	private boolean _webSocketOpened;
	/** 
	 This is the synchronization lock for the counter.
	 */
	private Object _counterLock;
	
	/** 
	 Creates a new client instance used for sending requests to the server.
	 
	 @param requestUrl
	        The base URL for all non-streaming requests. This can contain
	        wildcards.
	 */
	public Client(String requestUrl) throws Exception {
		// With a single URL, stream and non-stream requests share it.
		this(requestUrl, requestUrl);
	}
	
	/** 
	 Creates a new client instance used for sending requests to the server.
	 
	 @param requestUrl
	        The base URL for all non-streaming requests. This can contain
	        wildcards.
	 @param streamRequestUrl
	        The base URL for all streaming requests. This can contain wildcards.
	 */
	public Client(String requestUrl, String streamRequestUrl) throws Exception {
		super(requestUrl);
		this._lastReconnect = new fm.websync.NullableReconnect(null);
		this._connectArgs = null;
		this._responseArgs = null;
		this._reconnectCacheLock = new Object();
		this._reconnectCache = new java.util.ArrayList<Extensible>();
		this._rebindCache = new HashMap<String,BindArgs>();
		this._resubscribeCache = new HashMap<String,SubscribeArgs>();
		this._boundRecordsLock = new Object();
		this._boundRecords = new java.util.HashMap<String,Record>();
		this._subscribedChannelsLock = new Object();
		this._subscribedChannels = new HashMap<String,ArrayList<String>>();
		this._subscribedOnReceivesLock = new Object();
		this._subscribedOnReceives = new java.util.HashMap<String,HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>>();
		this._subscribedDynamicProperties = new java.util.HashMap<String,java.util.HashMap<String,Object>>();
		this._pendingReceives = new java.util.HashMap<String,java.util.ArrayList<Message>>();
		this._customOnReceivesLock = new Object();
		this._customOnReceives = new java.util.HashMap<String,HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>>();
		this._stateLock = new Object();
		this._queueLock = new Object();
		this._queueActivated = false;
		this._requestQueue = new HashMap<String,ArrayList<ClientRequest>>();
		this._supportedConnectionTypes = new fm.websync.ConnectionType[] {  };
		this._connectionType = fm.websync.ConnectionType.LongPolling;
		this._batchCounter = 0;
		this._batchCounterLock = new Object();
		this._webSocketOpened = false;
		this._counterLock = new Object();
		// initialize rejects a null stream URL with an exception.
		this.initialize(streamRequestUrl);
	}
	
	/** 
	 Executes specified actions once the server has acknowledged the client's
	 presence.
	 
	 @param connectArgs
	        This contains the connect request arguments.
	 @param responseArgs
	        This contains the connect response arguments.
	 */
	private void activateStream(fm.websync.ConnectArgs connectArgs, fm.websync.ClientResponseArgs responseArgs) throws Exception
	{
		// The order is: success, complete and end events, then the queue is activated and flushed,
		// then the first stream request is sent unacknowledged.
		this.raiseConnectSuccess(this._connectArgs, this._responseArgs);
		this.raiseConnectComplete(this._connectArgs, this._responseArgs);
		fm.websync.ClientConnectEndArgs eventArgs = new fm.websync.ClientConnectEndArgs();
		eventArgs.setMethodArgs(connectArgs);
		this.raiseCompleteEvent(Client._onConnectEnd, eventArgs, "OnConnectEnd", responseArgs);
		// Requests made before or during connect were queued. Activating the queue here sends
		// them.
		this.processQueue(true);
		this.stream(this._connectArgs, false);
	}
	
	/** 
	 Adds new keys to the bound records hashset.
	 
	 @param records
	        The array of records to be added to the bound records hashset.
	 */
	private void addBoundRecords(Record[] records)
	{
		synchronized (this._boundRecordsLock)
		{
			for (Record item : records)
			{
				// Records are keyed by record key; binding the same key again replaces the stored
				// record.
				fm.HashMapExtensions.getItem(this._boundRecords).put(item.getKey(), item);
			}
		}
	}
	
	/** 
	 An event that indicates when the Bind method is complete.
	 */
	public void addOnBindComplete(SingleAction<fm.websync.BindCompleteArgs> value)
	{
		this._onBindComplete = Delegate.combine(this._onBindComplete, value);
	}
	
	/** 
	 An event that indicates when the Bind method is complete.
	 */
	public static void addOnBindEnd(DoubleAction<fm.websync.Client,fm.websync.ClientBindEndArgs> value)
	{
		Client._onBindEnd = Delegate.combine(Client._onBindEnd, value);
	}
	
	/** 
	 An event that indicates when the Bind method encounters an error.
	 */
	public void addOnBindFailure(SingleAction<fm.websync.BindFailureArgs> value)
	{
		this._onBindFailure = Delegate.combine(this._onBindFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Bind method can be modified.
	 */
	public static void addOnBindRequest(DoubleAction<fm.websync.Client,fm.websync.ClientBindRequestArgs> value)
	{
		Client._onBindRequest = Delegate.combine(Client._onBindRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Bind method has been received.
	 */
	public static void addOnBindResponse(DoubleAction<fm.websync.Client,fm.websync.ClientBindResponseArgs> value)
	{
		Client._onBindResponse = Delegate.combine(Client._onBindResponse, value);
	}
	
	/** 
	 An event that indicates when the Bind method completes without errors.
	 */
	public void addOnBindSuccess(SingleAction<fm.websync.BindSuccessArgs> value)
	{
		this._onBindSuccess = Delegate.combine(this._onBindSuccess, value);
	}
	
	/** 
	 An event that indicates when the Connect method is complete.
	 */
	public void addOnConnectComplete(SingleAction<fm.websync.ConnectCompleteArgs> value)
	{
		this._onConnectComplete = Delegate.combine(this._onConnectComplete, value);
	}
	
	/** 
	 An event that indicates when the Connect method is complete.
	 */
	public static void addOnConnectEnd(DoubleAction<fm.websync.Client,fm.websync.ClientConnectEndArgs> value)
	{
		Client._onConnectEnd = Delegate.combine(Client._onConnectEnd, value);
	}
	
	/** 
	 An event that indicates when the Connect method encounters an error.
	 */
	public void addOnConnectFailure(SingleAction<fm.websync.ConnectFailureArgs> value)
	{
		this._onConnectFailure = Delegate.combine(this._onConnectFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Connect method can be modified.
	 */
	public static void addOnConnectRequest(DoubleAction<fm.websync.Client,fm.websync.ClientConnectRequestArgs> value)
	{
		Client._onConnectRequest = Delegate.combine(Client._onConnectRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Connect method has been received.
	 */
	public static void addOnConnectResponse(DoubleAction<fm.websync.Client,fm.websync.ClientConnectResponseArgs> value)
	{
		Client._onConnectResponse = Delegate.combine(Client._onConnectResponse, value);
	}
	
	/** 
	 An event that indicates when the Connect method completes without errors.
	 */
	public void addOnConnectSuccess(SingleAction<fm.websync.ConnectSuccessArgs> value)
	{
		this._onConnectSuccess = Delegate.combine(this._onConnectSuccess, value);
	}
	
	/** 
	 An event that indicates when the Disconnect method is complete.
	 */
	public void addOnDisconnectComplete(SingleAction<fm.websync.DisconnectCompleteArgs> value)
	{
		this._onDisconnectComplete = Delegate.combine(this._onDisconnectComplete, value);
	}
	
	/** 
	 An event that indicates when the Disconnect method is complete.
	 */
	public static void addOnDisconnectEnd(DoubleAction<fm.websync.Client,fm.websync.ClientDisconnectEndArgs> value)
	{
		Client._onDisconnectEnd = Delegate.combine(Client._onDisconnectEnd, value);
	}
	
	/** 
	 An event that indicates when the request message for a Disconnect method can be modified.
	 */
	public static void addOnDisconnectRequest(DoubleAction<fm.websync.Client,fm.websync.ClientDisconnectRequestArgs> value)
	{
		Client._onDisconnectRequest = Delegate.combine(Client._onDisconnectRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Disconnect method has been received.
	 */
	public static void addOnDisconnectResponse(DoubleAction<fm.websync.Client,fm.websync.ClientDisconnectResponseArgs> value)
	{
		Client._onDisconnectResponse = Delegate.combine(Client._onDisconnectResponse, value);
	}
	
	/** 
	 An event that indicates when a Notify method message is received.
	 */
	public void addOnNotify(SingleAction<fm.websync.NotifyReceiveArgs> value)
	{
		this._onNotify = Delegate.combine(this._onNotify, value);
	}
	
	/** 
	 An event that indicates when the Notify method is complete.
	 */
	public void addOnNotifyComplete(SingleAction<fm.websync.NotifyCompleteArgs> value)
	{
		this._onNotifyComplete = Delegate.combine(this._onNotifyComplete, value);
	}
	
	/** 
	 An event that indicates when the Notify method is complete.
	 */
	public static void addOnNotifyEnd(DoubleAction<fm.websync.Client,fm.websync.ClientNotifyEndArgs> value)
	{
		Client._onNotifyEnd = Delegate.combine(Client._onNotifyEnd, value);
	}
	
	/** 
	 An event that indicates when the Notify method encounters an error.
	 */
	public void addOnNotifyFailure(SingleAction<fm.websync.NotifyFailureArgs> value)
	{
		this._onNotifyFailure = Delegate.combine(this._onNotifyFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Notify method can be modified.
	 */
	public static void addOnNotifyRequest(DoubleAction<fm.websync.Client,fm.websync.ClientNotifyRequestArgs> value)
	{
		Client._onNotifyRequest = Delegate.combine(Client._onNotifyRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Notify method has been received.
	 */
	public static void addOnNotifyResponse(DoubleAction<fm.websync.Client,fm.websync.ClientNotifyResponseArgs> value)
	{
		Client._onNotifyResponse = Delegate.combine(Client._onNotifyResponse, value);
	}
	
	/** 
	 An event that indicates when the Notify method completes without errors.
	 */
	public void addOnNotifySuccess(SingleAction<fm.websync.NotifySuccessArgs> value)
	{
		this._onNotifySuccess = Delegate.combine(this._onNotifySuccess, value);
	}
	
	/** 
	 An event that indicates when the Publish method is complete.
	 */
	public void addOnPublishComplete(SingleAction<fm.websync.PublishCompleteArgs> value)
	{
		this._onPublishComplete = Delegate.combine(this._onPublishComplete, value);
	}
	
	/** 
	 An event that indicates when the Publish method is complete.
	 */
	public static void addOnPublishEnd(DoubleAction<fm.websync.Client,fm.websync.ClientPublishEndArgs> value)
	{
		Client._onPublishEnd = Delegate.combine(Client._onPublishEnd, value);
	}
	
	/** 
	 An event that indicates when the Publish method encounters an error.
	 */
	public void addOnPublishFailure(SingleAction<fm.websync.PublishFailureArgs> value)
	{
		this._onPublishFailure = Delegate.combine(this._onPublishFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Publish method can be modified.
	 */
	public static void addOnPublishRequest(DoubleAction<fm.websync.Client,fm.websync.ClientPublishRequestArgs> value)
	{
		Client._onPublishRequest = Delegate.combine(Client._onPublishRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Publish method has been received.
	 */
	public static void addOnPublishResponse(DoubleAction<fm.websync.Client,fm.websync.ClientPublishResponseArgs> value)
	{
		Client._onPublishResponse = Delegate.combine(Client._onPublishResponse, value);
	}
	
	/** 
	 An event that indicates when the Publish method completes without errors.
	 */
	public void addOnPublishSuccess(SingleAction<fm.websync.PublishSuccessArgs> value)
	{
		this._onPublishSuccess = Delegate.combine(this._onPublishSuccess, value);
	}
	
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has bound records to the client.
	 */
	public void addOnServerBind(SingleAction<fm.websync.ServerBindArgs> value)
	{
		this._onServerBind = Delegate.combine(this._onServerBind, value);
	}
	
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has attempted to subscribe the client to a broadcast channel.
	 */
	public void addOnServerSubscribe(SingleFunction<fm.websync.ServerSubscribeArgs,SingleAction<fm.websync.SubscribeReceiveArgs>> value)
	{
		this._onServerSubscribe = Delegate.combine(this._onServerSubscribe, value);
	}
	
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has unbound records from the client.
	 */
	public void addOnServerUnbind(SingleAction<fm.websync.ServerUnbindArgs> value)
	{
		this._onServerUnbind = Delegate.combine(this._onServerUnbind, value);
	}
	
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has attempted to unsubscribe the client from a broadcast channel.
	 */
	public void addOnServerUnsubscribe(SingleAction<fm.websync.ServerUnsubscribeArgs> value)
	{
		this._onServerUnsubscribe = Delegate.combine(this._onServerUnsubscribe, value);
	}
	
	/** 
	 An event that indicates when the Service method is complete.
	 */
	public void addOnServiceComplete(SingleAction<fm.websync.ServiceCompleteArgs> value)
	{
		this._onServiceComplete = Delegate.combine(this._onServiceComplete, value);
	}
	
	/** 
	 An event that indicates when the Service method is complete.
	 */
	public static void addOnServiceEnd(DoubleAction<fm.websync.Client,fm.websync.ClientServiceEndArgs> value)
	{
		Client._onServiceEnd = Delegate.combine(Client._onServiceEnd, value);
	}
	
	/** 
	 An event that indicates when the Service method encounters an error.
	 */
	public void addOnServiceFailure(SingleAction<fm.websync.ServiceFailureArgs> value)
	{
		this._onServiceFailure = Delegate.combine(this._onServiceFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Service method can be modified.
	 */
	public static void addOnServiceRequest(DoubleAction<fm.websync.Client,fm.websync.ClientServiceRequestArgs> value)
	{
		Client._onServiceRequest = Delegate.combine(Client._onServiceRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Service method has been received.
	 */
	public static void addOnServiceResponse(DoubleAction<fm.websync.Client,fm.websync.ClientServiceResponseArgs> value)
	{
		Client._onServiceResponse = Delegate.combine(Client._onServiceResponse, value);
	}
	
	/** 
	 An event that indicates when the Service method completes without errors.
	 */
	public void addOnServiceSuccess(SingleAction<fm.websync.ServiceSuccessArgs> value)
	{
		this._onServiceSuccess = Delegate.combine(this._onServiceSuccess, value);
	}
	
	/** 
	 An event that indicates when the client's Connect method encounters an
	 error later on.
	 */
	public void addOnStreamFailure(SingleAction<fm.websync.StreamFailureArgs> value)
	{
		this._onStreamFailure = Delegate.combine(this._onStreamFailure, value);
	}
	
	/** 
	 An event that indicates when the Subscribe method is complete.
	 */
	public void addOnSubscribeComplete(SingleAction<fm.websync.SubscribeCompleteArgs> value)
	{
		this._onSubscribeComplete = Delegate.combine(this._onSubscribeComplete, value);
	}
	
	/** 
	 An event that indicates when the Subscribe method is complete.
	 */
	public static void addOnSubscribeEnd(DoubleAction<fm.websync.Client,fm.websync.ClientSubscribeEndArgs> value)
	{
		Client._onSubscribeEnd = Delegate.combine(Client._onSubscribeEnd, value);
	}
	
	/** 
	 An event that indicates when the Subscribe method encounters an error.
	 */
	public void addOnSubscribeFailure(SingleAction<fm.websync.SubscribeFailureArgs> value)
	{
		this._onSubscribeFailure = Delegate.combine(this._onSubscribeFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Subscribe method can be modified.
	 */
	public static void addOnSubscribeRequest(DoubleAction<fm.websync.Client,fm.websync.ClientSubscribeRequestArgs> value)
	{
		Client._onSubscribeRequest = Delegate.combine(Client._onSubscribeRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Subscribe method has been received.
	 */
	public static void addOnSubscribeResponse(DoubleAction<fm.websync.Client,fm.websync.ClientSubscribeResponseArgs> value)
	{
		Client._onSubscribeResponse = Delegate.combine(Client._onSubscribeResponse, value);
	}
	
	/** 
	 An event that indicates when the Subscribe method completes without errors.
	 */
	public void addOnSubscribeSuccess(SingleAction<fm.websync.SubscribeSuccessArgs> value)
	{
		this._onSubscribeSuccess = Delegate.combine(this._onSubscribeSuccess, value);
	}
	
	/** 
	 An event that indicates when the Unbind method is complete.
	 */
	public void addOnUnbindComplete(SingleAction<fm.websync.UnbindCompleteArgs> value)
	{
		this._onUnbindComplete = Delegate.combine(this._onUnbindComplete, value);
	}
	
	/** 
	 An event that indicates when the Unbind method is complete.
	 */
	public static void addOnUnbindEnd(DoubleAction<fm.websync.Client,fm.websync.ClientUnbindEndArgs> value)
	{
		Client._onUnbindEnd = Delegate.combine(Client._onUnbindEnd, value);
	}
	
	/** 
	 An event that indicates when the Unbind method encounters an error.
	 */
	public void addOnUnbindFailure(SingleAction<fm.websync.UnbindFailureArgs> value)
	{
		this._onUnbindFailure = Delegate.combine(this._onUnbindFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for an Unbind method can be modified.
	 */
	public static void addOnUnbindRequest(DoubleAction<fm.websync.Client,fm.websync.ClientUnbindRequestArgs> value)
	{
		Client._onUnbindRequest = Delegate.combine(Client._onUnbindRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from an Unbind method has been received.
	 */
	public static void addOnUnbindResponse(DoubleAction<fm.websync.Client,fm.websync.ClientUnbindResponseArgs> value)
	{
		Client._onUnbindResponse = Delegate.combine(Client._onUnbindResponse, value);
	}
	
	/** 
	 An event that indicates when the Unbind method completes without errors.
	 */
	public void addOnUnbindSuccess(SingleAction<fm.websync.UnbindSuccessArgs> value)
	{
		this._onUnbindSuccess = Delegate.combine(this._onUnbindSuccess, value);
	}
	
	/** 
	 An event that indicates when the Unsubscribe method is complete.
	 */
	public void addOnUnsubscribeComplete(SingleAction<fm.websync.UnsubscribeCompleteArgs> value)
	{
		this._onUnsubscribeComplete = Delegate.combine(this._onUnsubscribeComplete, value);
	}
	
	/** 
	 An event that indicates when the Unsubscribe method is complete.
	 */
	public static void addOnUnsubscribeEnd(DoubleAction<fm.websync.Client,fm.websync.ClientUnsubscribeEndArgs> value)
	{
		Client._onUnsubscribeEnd = Delegate.combine(Client._onUnsubscribeEnd, value);
	}
	
	/** 
	 An event that indicates when the Unsubscribe method encounters an error.
	 */
	public void addOnUnsubscribeFailure(SingleAction<fm.websync.UnsubscribeFailureArgs> value)
	{
		this._onUnsubscribeFailure = Delegate.combine(this._onUnsubscribeFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for an Unsubscribe method can be modified.
	 */
	public static void addOnUnsubscribeRequest(DoubleAction<fm.websync.Client,fm.websync.ClientUnsubscribeRequestArgs> value)
	{
		Client._onUnsubscribeRequest = Delegate.combine(Client._onUnsubscribeRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from an Unsubscribe method has been received.
	 */
	public static void addOnUnsubscribeResponse(DoubleAction<fm.websync.Client,fm.websync.ClientUnsubscribeResponseArgs> value)
	{
		Client._onUnsubscribeResponse = Delegate.combine(Client._onUnsubscribeResponse, value);
	}
	
	/** 
	 An event that indicates when the Unsubscribe method completes without
	 errors.
	 */
	public void addOnUnsubscribeSuccess(SingleAction<fm.websync.UnsubscribeSuccessArgs> value)
	{
		this._onUnsubscribeSuccess = Delegate.combine(this._onUnsubscribeSuccess, value);
	}
	
	/** 
	 Adds broadcast channels to the collection of channels that the client is
	 subscribed to.
	 
	 @param tag
	        The tag the channels are subscribed with.
	 @param channels
	        The broadcast channels to be added to the collection.
	 */
	private void addSubscribedChannels(String tag, String[] channels)
	{
		synchronized (this._subscribedChannelsLock)
		{
			Holder<ArrayList<String>> holder = new Holder<ArrayList<String>>(null);
			boolean ok = fm.HashMapExtensions.tryGetValue(this._subscribedChannels, tag, holder);
			ArrayList<String> tagArray = holder.getValue();
			if (!ok)
			{
				tagArray = new ArrayList<String>();
				fm.HashMapExtensions.getItem(this._subscribedChannels).put(tag, tagArray);
			}
			for (String channel : channels)
			{
				// A channel is stored once per tag. The same channel under different tags is kept
				// separately under each tag.
				if (!tagArray.contains(channel))
				{
					tagArray.add(channel);
				}
			}
		}
	}
	
	/** 
	 Adds a hashset of subscribed onReceive handlers to the collection of
	 subscribed onReceive handlers.
	 
	 @param tag
	        The tag the channels are subscribed with.
	 @param channels
	        The broadcast channels to be added to the collection.
	 @param onReceive
	        The onReceive callback to be added to the collection.
	 @param dynamicProperties
	        The dynamic properties to be added to the hashset of dynamic
	        properties.
	 @param reconnectAfter
	        Indicates how long to wait between calls to subscriber callbacks
	 */
	private int addSubscribedOnReceive(String tag, String[] channels, SingleAction<fm.websync.SubscribeReceiveArgs> onReceive, HashMap<String,Object> dynamicProperties, int reconnectAfter) throws Exception
	{
		synchronized (this._subscribedOnReceivesLock)
		{
			Holder<HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>> holder = new Holder<HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>>(null);
			boolean ok = fm.HashMapExtensions.tryGetValue(this._subscribedOnReceives, tag, holder);
			HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>> tagArray = holder.getValue();
			if (!ok)
			{
				tagArray = new HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>();
				fm.HashMapExtensions.getItem(this._subscribedOnReceives).put(tag, tagArray);
			}
			for (String channel : channels)
			{
				// A later subscription for the same tag and channel replaces the earlier callback
				// and dynamic properties.
				fm.HashMapExtensions.getItem(tagArray).put(channel, onReceive);
				fm.HashMapExtensions.getItem(this._subscribedDynamicProperties).put(getSubscribeKey(channel, tag), dynamicProperties);
			}
			// Registering and flushing under the same lock means no message can be buffered
			// between the two steps and then missed. Returns the interval after any pending
			// messages have been delivered.
			return this.processPendingReceives(channels, reconnectAfter);
		}
	}
	
	/** 
	 Records the request in the queue of requests to be sent when the client
	 fully activates.
	 
	 @param request
	        This is the request to add to the queue.
	 @param requestUrl
	        Specifies the URL of the stream to use for the request.
	 @param synchronous
	        Indicates whether the request should be synchronous or asynchronous.
	 @param requestTimeout
	        Indicates when the response should timeout.
	 */
	private void addToQueue(ClientRequest request, String requestUrl, boolean synchronous, int requestTimeout)
	{
		// A null URL is replaced by the base request URL, so requests with and without an explicit
		// URL share a queue key.
		requestUrl = requestUrl == null ? super.getRequestUrl() : requestUrl;
		// The queue key packs the timeout, the synchronous flag and the URL into one string.
		// Requests that share all three are sent together in one sendMany call. For timeout 5000,
		// synchronous true and URL U the key is "5000|1U". processQueue splits it back apart at
		// the first "|".
		String queueKey = fm.StringExtensions.format("{0}|{1}{2}", fm.IntegerExtensions.toString(requestTimeout), synchronous ? "1" : "0", requestUrl);
		synchronized (this._queueLock)
		{
			// Requests keep their order within one key. Across keys, HashMap iteration order
			// decides which group is sent first.
			if (!this._requestQueue.containsKey(queueKey))
			{
				fm.HashMapExtensions.getItem(this._requestQueue).put(queueKey, new ArrayList<ClientRequest>());
			}
			this._requestQueue.get(queueKey).add(request);
		}
	}
	
	/** 
	 Enables the client to observe when its record storage is updated in the
	 server.
	 
	 @param methodArgs
	        Specifies the records to be bound and additional arguments.
	 */
	public Client bind(BindArgs methodArgs) throws Exception
	{
		// An empty array is rejected with the same message as null. Each record needs both a key
		// and valueJson.
		if (methodArgs.getRecords() == null || methodArgs.getRecords().length == 0)
		{
			throw new Exception("records cannot be null.");
		}
		for (Record record : methodArgs.getRecords())
		{
			if (record.getKey() == null)
			{
				throw new Exception("key cannot be null.");
			}
			if (record.getValueJson() == null)
			{
				throw new Exception("valueJson cannot be null.");
			}
		}
		this.performBind(methodArgs);
		return this;
	}
	
	/** 
	 Checks a synchronous request value.
	 
	 @param requestSynchronous
	        This is the user-specified value.
	 
	 @return Returns the processed value.
	 */
	boolean checkSynchronous(fm.NullableBoolean requestSynchronous)
	{
		boolean synchronous = false;
		// The per-request value wins, then the client default. With neither, the request is
		// asynchronous.
		if (requestSynchronous.getHasValue())
		{
			synchronous = requestSynchronous.getValue();
		}
		else
		{
			if (this.getSynchronous().getHasValue())
			{
				synchronous = this.getSynchronous().getValue();
			}
		}
		return synchronous;
	}
	
	/** 
	 Removes all items from the dictionary of bound records.
	 */
	private void clearBoundRecords()
	{
		synchronized (this._boundRecordsLock)
		{
			this._boundRecords.clear();
		}
	}
	
	/** 
	 Removes all channels from the collection of subscribed channels and all
	 custom onReceive callbacks.
	 */
	private void clearSubscribedChannels()
	{
		synchronized (this._subscribedChannelsLock)
		{
			this._subscribedChannels.clear();
		}
		synchronized (this._customOnReceivesLock)
		{
			this._customOnReceives.clear();
		}
	}
	
	/** 
	 Establishes a communication channel with the server. This must be called
	 before calling subscribing.
	 
	 @see fm.websync.Client#disconnect(fm.websync.DisconnectArgs)
	 @see fm.websync.Client#disconnect()
	 */
	public Client connect() throws Exception
	{
		return this.connect(new ConnectArgs());
	}
	
	/** 
	 Establishes a communication channel with the server. This must be called
	 before calling subscribing.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 @see fm.websync.Client#disconnect(fm.websync.DisconnectArgs)
	 @see fm.websync.Client#disconnect()
	 */
	public Client connect(ConnectArgs methodArgs) throws Exception
	{
		this.performConnect(methodArgs);
		return this;
	}
	
	/** 
	 Closes the communication channel with the server.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 @see fm.websync.Client#connect(fm.websync.ConnectArgs)
	 @see fm.websync.Client#connect()
	 */
	public Client disconnect(DisconnectArgs methodArgs) throws Exception
	{
		this.performDisconnect(methodArgs);
		return this;
	}
	
	/** 
	 Closes the communication channel with the server.
	 
	 @see fm.websync.Client#connect(fm.websync.ConnectArgs)
	 @see fm.websync.Client#connect()
	 */
	public Client disconnect() throws Exception
	{
		return this.disconnect(new DisconnectArgs());
	}
	
	/** 
	 Configures the client for long-polling.
	 */
	private void doLongPolling() throws Exception
	{
		this._connectionType = fm.websync.ConnectionType.LongPolling;
		// A fresh HTTP transfer serves the stream, separate from _requestTransfer, which carries
		// all other requests.
		this._streamRequestTransfer = MessageTransferFactory.getHttpMessageTransfer();
		this.activateStream(this._connectArgs, this._responseArgs);
	}
	
	/** 
	 Ends a batch of requests to be sent in one round-trip to the server.
	 
	 @see fm.websync.Client#startBatch()
	 */
	public Client endBatch() throws Exception
	{
		boolean shouldProcess = false;
		synchronized (this._batchCounterLock)
		{
			// Extra endBatch calls clamp the counter at 0 instead of going negative, so a later
			// startBatch again begins a real batch. Only the outermost endBatch flushes, and only
			// when the queue is active.
			if ((this._batchCounter -= 1) <= 0)
			{
				shouldProcess = true;
				this._batchCounter = 0;
			}
		}
		if (shouldProcess)
		{
			this.processQueue(false);
		}
		return this;
	}
	
	/** 
	 Generates a token.
	 
	 @return Returns the token.
	 */
	public static String generateToken()
	{
		// Takes a slice of the current UTC tick count, starting 12 characters before its end, so
		// the digits that hardly change between calls are dropped. For an 18-digit tick count the
		// slice starts at index 6.
		String token = fm.LongExtensions.toString(fm.DateExtensions.getTicks(fm.DateExtensions.getUtcNow()));
		token = fm.StringExtensions.substring(token, fm.StringExtensions.getLength(token) - 12, 8);
		return token;
	}
	
	/** 
	 Gets a snapshot of the current set of bound records.
	 
	 @return Returns the current set of bound records.
	 */
	public HashMap<String,fm.websync.Record> getBoundRecords() throws Exception
	{
		HashMap<String,fm.websync.Record> boundRecords = new HashMap<String,fm.websync.Record>();
		synchronized (this._boundRecordsLock)
		{
			// Records are duplicated, so callers cannot change the stored ones through the
			// snapshot.
			for (String key : fm.HashMapExtensions.getKeys(this._boundRecords))
			{
				fm.HashMapExtensions.getItem(boundRecords).put(key, this._boundRecords.get(key).duplicate());
			}
		}
		return boundRecords;
	}
	
	/** 
	 Gets the channel value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the channel value to send to the server in the message.
	 */
	private static String getChannelForPublish(Message message, PublishArgs methodArgs)
	{
		// The response value wins. The caller's value is used when there is no response or the
		// response lacks the field. The other get...For... helpers follow the same rule.
		if (message == null)
		{
			return methodArgs.__channel;
		}
		else if (message.getChannel() == null)
		{
			return methodArgs.__channel;
		}
		return message.getChannel();
	}
	
	/** 
	 Gets the channel value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the channel value to send to the server in the message.
	 */
	private static String getChannelForService(Message message, ServiceArgs methodArgs)
	{
		if (message == null)
		{
			return methodArgs.__channel;
		}
		else if (message.getChannel() == null)
		{
			return methodArgs.__channel;
		}
		return message.getChannel();
	}
	
	/** 
	 Gets the channels value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the channels value to send to the server in the message.
	 */
	private static String[] getChannelsForSubscribe(Message message, SubscribeArgs methodArgs)
	{
		if (message == null)
		{
			return methodArgs.__channels;
		}
		else if (message.getChannels() == null)
		{
			return methodArgs.__channels;
		}
		return message.getChannels();
	}
	
	/** 
	 Gets the channels value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the channels value to send to the server in the message.
	 */
	private static String[] getChannelsForUnsubscribe(Message message, UnsubscribeArgs methodArgs)
	{
		if (message == null)
		{
			return methodArgs.__channels;
		}
		else if (message.getChannels() == null)
		{
			return methodArgs.__channels;
		}
		return message.getChannels();
	}
	
	/** 
	 This is the client identifier associated with this client after it has
	 successfully connected to the server using the Connect method.
	 */
	public Guid getClientId()
	{
		return this._clientId;
	}
	
	/** 
	 Gets the onReceive method that has been assigned the specified broadcast
	 channel.
	 
	 @param channel
	        The broadcast channel of the onReceive method to get.
	 
	 @return Returns the onReceive method that has been assigned the specified
	         broadcast channel.
	 */
	public SingleAction<fm.websync.SubscribeReceiveArgs> getCustomOnReceive(String channel) throws Exception
	{
		return this.getCustomOnReceiveWithTag(channel, fm.StringExtensions.empty);
	}
	
	/** 
	 Gets the onReceive method that has been assigned the specified broadcast
	 channel.
	 
	 @param channel
	        The broadcast channel of the onReceive method to get.
	 @param tag
	        The tag of the onReceive method to get.
	 
	 @return Returns the onReceive method that has been assigned the specified
	         broadcast channel.
	 */
	public SingleAction<fm.websync.SubscribeReceiveArgs> getCustomOnReceiveWithTag(String channel, String tag) throws Exception
	{
		if (channel == null)
		{
			throw new Exception("channel cannot be null.");
		}
		// A null tag is treated as the empty tag, matching setCustomOnReceiveWithTag and
		// unsetCustomOnReceiveWithTag.
		if (tag == null)
		{
			tag = fm.StringExtensions.empty;
		}
		synchronized (this._customOnReceivesLock)
		{
			SingleAction<fm.websync.SubscribeReceiveArgs> result = null;
			Holder<HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>> tagHolder = new Holder<HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>>(null);
			boolean ok = fm.HashMapExtensions.tryGetValue(this._customOnReceives, tag, tagHolder);
			HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>> tagArray = tagHolder.getValue();
			if (ok)
			{
				Holder<SingleAction<fm.websync.SubscribeReceiveArgs>> resultHolder = new Holder<SingleAction<fm.websync.SubscribeReceiveArgs>>(null);
				fm.HashMapExtensions.tryGetValue(tagArray, channel, resultHolder);
				result = resultHolder.getValue();
			}
			return result;
		}
	}
	
	/** 
	 Gets the data bytes value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the data bytes value to send to the server in the message.
	 */
	private static byte[] getDataBytesForNotify(Message message, NotifyArgs methodArgs) throws Exception
	{
		if (message == null)
		{
			return methodArgs.__dataBytes;
		}
		else if (message.getDataBytes() == null)
		{
			return methodArgs.__dataBytes;
		}
		return message.getDataBytes();
	}
	
	/** 
	 Gets the data bytes value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the data bytes value to send to the server in the message.
	 */
	private static byte[] getDataBytesForPublish(Message message, PublishArgs methodArgs) throws Exception
	{
		if (message == null)
		{
			return methodArgs.__dataBytes;
		}
		else if (message.getDataBytes() == null)
		{
			return methodArgs.__dataBytes;
		}
		return message.getDataBytes();
	}
	
	/** 
	 Gets the data bytes value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the data bytes value to send to the server in the message.
	 */
	private static byte[] getDataBytesForService(Message message, ServiceArgs methodArgs) throws Exception
	{
		if (message == null)
		{
			return methodArgs.__dataBytes;
		}
		else if (message.getDataBytes() == null)
		{
			return methodArgs.__dataBytes;
		}
		return message.getDataBytes();
	}
	
	/** 
	 Gets the data JSON value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the data JSON value to send to the server in the message.
	 */
	private static String getDataJsonForNotify(Message message, NotifyArgs methodArgs)
	{
		if (message == null)
		{
			return methodArgs.__dataJson;
		}
		else if (message.getDataJson() == null)
		{
			return methodArgs.__dataJson;
		}
		return message.getDataJson();
	}
	
	/** 
	 Gets the data JSON value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the data JSON value to send to the server in the message.
	 */
	private static String getDataJsonForPublish(Message message, PublishArgs methodArgs)
	{
		if (message == null)
		{
			return methodArgs.__dataJson;
		}
		else if (message.getDataJson() == null)
		{
			return methodArgs.__dataJson;
		}
		return message.getDataJson();
	}
	
	/** 
	 Gets the data JSON value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the data JSON value to send to the server in the message.
	 */
	private static String getDataJsonForService(Message message, ServiceArgs methodArgs)
	{
		if (message == null)
		{
			return methodArgs.__dataJson;
		}
		else if (message.getDataJson() == null)
		{
			return methodArgs.__dataJson;
		}
		return message.getDataJson();
	}
	
	/** 
	 Indicates whether WebSockets should be disabled or not.
	 */
	public boolean getDisableWebSockets()
	{
		return this._disableWebSockets;
	}
	
	/** 
	 Gets the extension data dictionary.
	 
	 @param message
	        This is the message to extract data from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the extension data dictionary.
	 */
	private static Extensions getExtensions(Message message, Extensible methodArgs)
	{
		// When a response exists, its extensions are used even if they are null. The method args
		// are used only when there is no response.
		if (message != null)
		{
			return message.getExtensions();
		}
		return methodArgs.getExtensions();
	}
	
	/** 
	 This uniquely identifies this client.
	 */
	public Guid getInstanceId()
	{
		return this._instanceId;
	}
	
	/** 
	 Indicates whether the client is currently connected to the server or not.
	 */
	public boolean getIsConnected()
	{
		return this._isConnected;
	}
	
	/** 
	 Indicates whether the client is in the process of connecting to the server.
	 */
	public boolean getIsConnecting()
	{
		return this._isConnecting;
	}
	
	/** 
	 Indicates whether the client is in the process of disconnecting from the server.
	 */
	public boolean getIsDisconnecting()
	{
		return this._isDisconnecting;
	}
	
	/** 
	 Gets the records value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the records value to send to the server in the message.
	 */
	private static fm.websync.Record[] getRecordsForBind(Message message, BindArgs methodArgs)
	{
		if (message == null)
		{
			return methodArgs.__records;
		}
		else if (message.getRecords() == null)
		{
			return methodArgs.__records;
		}
		return message.getRecords();
	}
	
	/** 
	 Gets the records value to send to the server in the message.
	 
	 @param message
	        This is the message to extract the value from.
	 @param methodArgs
	        The arguments passed into the method call.
	 
	 @return Returns the records value to send to the server in the message.
	 */
	private static fm.websync.Record[] getRecordsForUnbind(Message message, UnbindArgs methodArgs)
	{
		if (message == null)
		{
			return methodArgs.__records;
		}
		else if (message.getRecords() == null)
		{
			return methodArgs.__records;
		}
		return message.getRecords();
	}
	
	/** 
	 This stores the original server timeout from the server.
	 */
	public int getServerTimeout()
	{
		return this._serverTimeout;
	}
	
	/** 
	 This is the session identifier associated with this client after it has
	 successfully connected to the server using the Connect method.
	 */
	public Guid getSessionId()
	{
		return this._sessionId;
	}
	
	/** 
	 Gets the calculated timeout for stream requests.
	 */
	public int getStreamRequestTimeout()
	{
		return super.getRequestTimeout() + this.getServerTimeout();
	}
	
	/** 
	 This is the base URL for streaming communication.
	 */
	public String getStreamRequestUrl()
	{
		return this._streamRequestUrl;
	}
	
	/** 
	 Gets a snapshot of the collection of broadcast channels that the client is
	 currently subscribed to.
	 
	 @return Returns the collection of broadcast channels that the client is
	         currently subscribed to.
	 */
	public String[] getSubscribedChannels()
	{
		java.util.ArrayList<String> subscribedChannels = new java.util.ArrayList<String>();
		synchronized (this._subscribedChannelsLock)
		{
			// A channel subscribed under two tags appears twice in the result.
			for (String tag : fm.HashMapExtensions.getKeys(this._subscribedChannels))
			{
				fm.ArrayListExtensions.addRange(subscribedChannels, this._subscribedChannels.get(tag));
			}
		}
		return subscribedChannels.toArray(new String[0]);
	}
	
	/** 
	 Gets a snapshot of the collection of broadcast channels that the client is
	 currently subscribed to.
	 
	 @param tag
	        The tag to search for.
	 
	 @return Returns the collection of broadcast channels that the client is
	         currently subscribed to.
	 */
	public String[] getSubscribedChannels(String tag)
	{
		java.util.ArrayList<String> tagArray = null;
		synchronized (this._subscribedChannelsLock)
		{
			Holder<ArrayList<String>> holder = new Holder<ArrayList<String>>(null);
			fm.HashMapExtensions.tryGetValue(this._subscribedChannels, tag, holder);
			tagArray = holder.getValue() == null ? null : new java.util.ArrayList<String>(holder.getValue());
		}
		// An unknown tag yields an empty array, not null.
		if (tagArray == null)
		{
			tagArray = new java.util.ArrayList<String>();
		}
		return tagArray.toArray(new String[0]);
	}
	
	/** 
	 Gets the key that identifies a channel subscribed with a tag.
	 
	 @param channel
	        The broadcast channel.
	 @param tag
	        The tag the channel is subscribed with.
	 
	 @return Returns the subscribe key.
	 */
	private static String getSubscribeKey(String channel, String tag)
	{
		String key;
		if (tag == null)
		{
			// -1 marks a null tag
			key = fm.StringExtensions.format("-1|{0}", channel);
		}
		else
		{
			// The tag length prefix keeps different tag/channel splits apart. Tag "a" with channel
			// "b/c" gives "1|ab/c", while tag "ab" with channel "/c" gives "2|ab/c". A null tag
			// uses the prefix -1, which no real length produces, so it never collides with the
			// empty tag, which gives "0|...".
			key = fm.StringExtensions.format("{0}|{1}{2}", fm.IntegerExtensions.toString(fm.StringExtensions.getLength(tag)), tag, channel);
		}
		return key;
	}
	
	/** 
	 Indicates the default for whether requests should be synchronous or not.
	 */
	public NullableBoolean getSynchronous()
	{
		return this._synchronous;
	}
	
	/** 
	 Gets the current thread identifier.
	 
	 @return Returns the current thread identifier.
	 */
	private String getThreadId()
	{
		return ManagedThread.currentThreadId();
	}
	
	/** 
	 Gets the timestamp value from the message.
	 
	 @param message
	        This is the message to extract data from.
	 
	 @return Returns the timestamp value from the message.
	 */
	private static fm.NullableDate getTimestamp(Message message)
	{
		if (message != null)
		{
			return message.getTimestamp();
		}
		// No message means no timestamp.
		return new NullableDate(null);
	}
	
	/** 
	 This is the token appended to all request URLs sent to the server.
	 */
	public String getToken()
	{
		return this._token;
	}
	
	/** 
	 Indicates whether the current client is in a method batch or not. Messages
	 sent in a batch get queued until the batch is complete and then they are
	 sent together as one network round-trip.
	 
	 @see fm.websync.Client#endBatch()
	 @see fm.websync.Client#startBatch()
	 */
	public boolean inBatch()
	{
		synchronized (this._batchCounterLock)
		{
			return this._batchCounter > 0;
		}
	}
	
	/** 
	 Indicates whether or not a callback on the current thread is currently
	 running.
	 
	 @return Returns true if a callback on the current thread is currently
	         running; otherwise, false is returned.
	 */
	private boolean inCallback()
	{
		String threadId = this.getThreadId();
		synchronized (this._threadCountersLock)
		{
			// True only while a counted callback is running on this thread.
			return this._threadCounters.containsKey(threadId) && fm.HashMapExtensions.getItem(this._threadCounters).get(threadId) > 0;
		}
	}
	
	/** 
	 Initializes the current instance.
	 
	 @param streamRequestUrl
	        The base URL for all streaming requests. This can contain wildcards.
	 */
	private void initialize(String streamRequestUrl) throws Exception
	{
		if (streamRequestUrl == null)
		{
			throw new Exception("streamRequestUrl cannot be null.");
		}
		// Wildcards in the stream URL are expanded once, here. Requests default to asynchronous,
		// and each instance gets a new token and instance id. WebSockets start disabled when the
		// platform reports none.
		this.setStreamRequestUrl(fm.HttpTransfer.replaceWildcards(streamRequestUrl));
		this.setSynchronous(new fm.NullableBoolean(false));
		this.setToken(fm.websync.Client.generateToken());
		this.setInstanceId(fm.Guid.newGuid());
		this.setDisableWebSockets(!WebSocket.getExists());
		this._requestTransfer = MessageTransferFactory.getHttpMessageTransfer();
	}
	
	/** 
	 Sends a non-persistent pushed message to the server.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 @see fm.websync.Client#publish(fm.websync.PublishArgs)
	 */
	public Client notify(NotifyArgs methodArgs) throws Exception
	{
		// An empty dataJson is rejected as well as null.
		if (fm.StringExtensions.isNullOrEmpty(methodArgs.getDataJson()))
		{
			throw new Exception("dataJson cannot be null.");
		}
		this.performNotify(methodArgs);
		return this;
	}
	
	/** 
	 Performs a client-initiated bind action.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	private void performBind(BindArgs methodArgs) throws Exception
	{
		if (!methodArgs.getAutoRebind().getHasValue())
		{
			// When the caller leaves AutoRebind unset, it defaults to true. Calls made from inside
			// a counted client callback on this thread default to false instead, so they never
			// enter the reconnect cache.
			methodArgs.setAutoRebind(new NullableBoolean(!this.inCallback()));
		}
		ClientBindRequestArgs onRequestArgs = new ClientBindRequestArgs();
		onRequestArgs.setMethodArgs(methodArgs);
		if (this.raiseRequestEvent(Client._onBindRequest, onRequestArgs, "OnBindRequest"))
		{
			Client scope = this;
			boolean synchronous = this.checkSynchronous(methodArgs.getSynchronous());
			ClientRequest clientRequest = new ClientRequest();
			Message message = new Message("/meta/bind");
			message.setValidate(false);
			message.setRecords(methodArgs.getRecords());
			message.setExtensions(methodArgs.getExtensions());
			clientRequest.setMessage(message);
			clientRequest.setCallback(new SingleAction<ClientResponseArgs>()
			{
				public void invoke(ClientResponseArgs args)
				{
					try
					{
						scope.performBindCallback(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			clientRequest.setDynamicValue(Client._argsKey, methodArgs);
			// A timeout of 0 means sendMany uses the client's default request timeout.
			this.addToQueue(clientRequest, methodArgs.getRequestUrl(), synchronous, methodArgs.getRequestTimeout().getHasValue() ? methodArgs.getRequestTimeout().getValue() : 0);
			this.processQueue(false);
		}
	}
	
	/** 
	 Performs callback processing for the client-initiated bind action.
	 
	 @param responseArgs
	        Specifies the response arguments.
	 */
	private void performBindCallback(ClientResponseArgs responseArgs) throws Exception
	{
		// The args stored with the request under _argsKey are recovered here. Every callback uses
		// this pattern.
		BindArgs methodArgs = (BindArgs)responseArgs.getDynamicValue(Client._argsKey);
		ClientBindResponseArgs onResponseArgs = new ClientBindResponseArgs();
		onResponseArgs.setMethodArgs(methodArgs);
		this.raiseResponseEvent(Client._onBindResponse, onResponseArgs, "OnBindResponse", responseArgs);
		if (responseArgs.getException() != null)
		{
			// On failure the events run in this order: failure, complete, end. A retry happens
			// only after the end event, with IsRetry set, and goes back through bind, so
			// validation and queueing repeat.
			boolean willRetry = this.raiseBindFailure(methodArgs, responseArgs, false);
			this.raiseBindComplete(methodArgs, responseArgs);
			ClientBindEndArgs onEndArgs = new ClientBindEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onBindEnd, onEndArgs, "OnBindEnd", responseArgs);
			if (willRetry)
			{
				methodArgs.setIsRetry(true);
				this.bind(methodArgs);
			}
		}
		else
		{
			// Only successful binds with AutoRebind true are cached. Each key in the reply maps to
			// these args.
			if (methodArgs.getAutoRebind().hasValue() && methodArgs.getAutoRebind().getValue())
			{
				synchronized (this._reconnectCacheLock)
				{
					this._reconnectCache.add(methodArgs);
					for (Record record : responseArgs.getResponse().getRecords())
					{
						fm.HashMapExtensions.getItem(this._rebindCache).put(record.getKey(), methodArgs);
					}
				}
			}
			// The local records are updated before the success handlers run, so those handlers
			// already see them.
			this.addBoundRecords(responseArgs.getResponse().getRecords());
			this.raiseBindSuccess(methodArgs, responseArgs);
			this.raiseBindComplete(methodArgs, responseArgs);
			ClientBindEndArgs onEndArgs = new ClientBindEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onBindEnd, onEndArgs, "OnBindEnd", responseArgs);
		}
	}
	
	/** 
	 Performs a client-initiated connection action.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	private void performConnect(ConnectArgs methodArgs) throws Exception
	{
		ClientConnectRequestArgs onRequestArgs = new ClientConnectRequestArgs();
		onRequestArgs.setMethodArgs(methodArgs);
		if (this.raiseRequestEvent(Client._onConnectRequest, onRequestArgs, "OnConnectRequest"))
		{
			Client scope = this;
			synchronized (this._stateLock)
			{
				// A second connect while one is in progress or established fails at once with a
				// synthetic handshake response instead of sending anything. The retry result from
				// its failure handler is ignored. These events are raised while _stateLock is
				// held.
				if (this.getIsConnecting() || this.getIsConnected())
				{
					String warning = this.getIsConnecting() ? "Already connecting." : "Already connected.";
					ClientResponseArgs responseArgs = new ClientResponseArgs();
					responseArgs.setDynamicProperties(methodArgs.getDynamicProperties());
					Message response = new Message("/meta/handshake");
					response.setExtensions(methodArgs.getExtensions());
					response.setTimestamp(new NullableDate(fm.DateExtensions.getUtcNow()));
					response.setSuccessful(false);
					response.setError(warning);
					responseArgs.setResponse(response);
					responseArgs.setException(new Exception(warning));
					ClientConnectResponseArgs onResponseArgs = new ClientConnectResponseArgs();
					onResponseArgs.setMethodArgs(methodArgs);
					this.raiseResponseEvent(Client._onConnectResponse, onResponseArgs, "OnConnectResponse", responseArgs);
					this.raiseConnectFailure(methodArgs, responseArgs, false);
					this.raiseConnectComplete(methodArgs, responseArgs);
					ClientConnectEndArgs onEndArgs = new ClientConnectEndArgs();
					onEndArgs.setMethodArgs(methodArgs);
					this.raiseCompleteEvent(Client._onConnectEnd, onEndArgs, "OnConnectEnd", responseArgs);
					return;
				}
				// The flag is set under the same lock as the check, so two concurrent connect
				// calls cannot both go ahead.
				this.setIsConnecting(true);
			}
			// Connect bypasses the request queue and is sent directly below, since the queue is
			// activated only after the handshake.
			this._connectArgs = methodArgs;
			java.util.ArrayList<fm.websync.ConnectionType> connectionTypes = new java.util.ArrayList<fm.websync.ConnectionType>();
			// The order here is the client's preference used in negotiation. WebSocket comes first
			// when allowed, and long polling is always listed as the fallback.
			if (!this.getDisableWebSockets())
			{
				connectionTypes.add(fm.websync.ConnectionType.WebSocket);
			}
			connectionTypes.add(fm.websync.ConnectionType.LongPolling);
			this._supportedConnectionTypes = connectionTypes.toArray(new fm.websync.ConnectionType[0]);
			boolean synchronous = this.checkSynchronous(methodArgs.getSynchronous());
			ClientRequest clientRequest = new ClientRequest();
			Message message = new Message("/meta/handshake");
			message.setVersion(fm.websync.Client._bayeuxVersion);
			message.setMinimumVersion(fm.websync.Client._bayeuxMinimumVersion);
			message.setSupportedConnectionTypes(this._supportedConnectionTypes);
			message.setExtensions(methodArgs.getExtensions());
			clientRequest.setMessage(message);
			clientRequest.setCallback(new SingleAction<ClientResponseArgs>()
			{
				public void invoke(ClientResponseArgs args)
				{
					try
					{
						scope.performConnectCallback(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			// The last ids are sent only as a pair. reconnect fills both from the previous
			// session.
			if (methodArgs.getLastClientId().getHasValue() == true && methodArgs.getLastSessionId().getHasValue() == true)
			{
				clientRequest.getMessage().setLastClientId(methodArgs.getLastClientId());
				clientRequest.getMessage().setLastSessionId(methodArgs.getLastSessionId());
			}
			clientRequest.setDynamicValue(Client._argsKey, methodArgs);
			this.send(clientRequest, methodArgs.getRequestUrl(), synchronous, methodArgs.getRequestTimeout().getHasValue() ? methodArgs.getRequestTimeout().getValue() : 0);
		}
	}
	
	/** 
	 Performs callback processing for the client-initiated connection action.
	 
	 @param responseArgs
	        Specifies the response arguments.
	 */
	private void performConnectCallback(ClientResponseArgs responseArgs) throws Exception
	{
		ConnectArgs methodArgs = (ConnectArgs)responseArgs.getDynamicValue(Client._argsKey);
		ClientConnectResponseArgs onResponseArgs = new ClientConnectResponseArgs();
		onResponseArgs.setMethodArgs(methodArgs);
		this.raiseResponseEvent(Client._onConnectResponse, onResponseArgs, "OnConnectResponse", responseArgs);
		if (responseArgs.getException() == null)
		{
			// A successful handshake always sets the client id. The session id and server timeout
			// are taken only when the reply has them.
			this.setClientId(responseArgs.getResponse().getClientId().getValue());
			NullableGuid sessionId = responseArgs.getResponse().getSessionId();
			if (sessionId.getHasValue())
			{
				this.setSessionId(sessionId.getValue());
			}
			NullableInteger serverTimeout = responseArgs.getResponse().getServerTimeout();
			if (serverTimeout.getHasValue())
			{
				this.setServerTimeout(serverTimeout.getValue());
			}
			else
			{
				// Without a value from the server, the stream timeout budget assumes the server
				// holds requests for 25000 ms.
				this.setServerTimeout(25000);
			}
			// The connection type is picked by the client's own order. Among the types the server
			// offers, the one with the lowest index in _supportedConnectionTypes wins. With client
			// [WebSocket, LongPolling] and server [LongPolling, WebSocket], index 0 wins, so
			// WebSocket is chosen. If nothing matches, bestIndex stays Integer.MAX_VALUE and the check
			// below reports that negotiation failed.
			int bestIndex = Integer.MAX_VALUE;
			for (fm.websync.ConnectionType offeredType : responseArgs.getResponse().getSupportedConnectionTypes())
			{
				int index = 0;
				while (index < fm.ArrayExtensions.getLength(this._supportedConnectionTypes))
				{
					fm.websync.ConnectionType supportedType = this._supportedConnectionTypes[index];
					if (!(supportedType == null ? supportedType == offeredType : supportedType.equals(offeredType)))
					{
						index += 1;
						continue;
					}
					if (index < bestIndex)
					{
						bestIndex = index;
					}
					break;
				}
			}
			if (bestIndex < 0 || bestIndex > fm.ArrayExtensions.getLength(this._supportedConnectionTypes))
			{
				// A negotiation failure turns this response into a failure, handled by the failure
				// branch below.
				responseArgs.setException(new Exception("Could not negotiate a connection type with the server."));
			}
			else
			{
				this._connectionType = this._supportedConnectionTypes[bestIndex];
			}
		}
		if (responseArgs.getException() == null)
		{
			// A successful handshake resets the backoff, so the next run of failures starts again
			// at index 0 with a last timeout of 0.
			this._lastBackoffIndex = -1;
			this._lastBackoffTimeout = 0;
			java.util.ArrayList<Extensible> cacheArray = new java.util.ArrayList<Extensible>();
			// The cache is copied and cleared under the lock, then replayed outside it. A replayed
			// bind or subscribe adds itself back to the cache on success, because its auto flag is
			// already true, so the cache rebuilds instead of collecting duplicates. The replays
			// are queued and go out only once activateStream calls processQueue(true).
			synchronized (this._reconnectCacheLock)
			{
				fm.ArrayListExtensions.addRange(cacheArray, this._reconnectCache);
				this._reconnectCache.clear();
				this._rebindCache.clear();
				this._resubscribeCache.clear();
			}
			for (Extensible cachedArgs : cacheArray)
			{
				BindArgs bindArgs = fm.Global.tryCast(cachedArgs, BindArgs.class);
				if (bindArgs != null)
				{
					// The replay is marked as a rebind rather than a retry, so completion handlers
					// can tell an automatic restore from a failure retry.
					bindArgs.setIsRetry(false);
					bindArgs.setIsRebind(true);
					this.bind(bindArgs);
					continue;
				}
				SubscribeArgs subscribeArgs = fm.Global.tryCast(cachedArgs, SubscribeArgs.class);
				if (subscribeArgs != null)
				{
					// The replay is marked as a resubscribe rather than a retry. Its channels are
					// the ones still left after any unsubscribes made since it was cached.
					subscribeArgs.setIsRetry(false);
					subscribeArgs.setIsResubscribe(true);
					this.subscribe(subscribeArgs);
				}
			}
			// Connected is set before the stream transport is chosen. streamCallback ignores
			// replies while the client is not connected or is still connecting.
			synchronized (this._stateLock)
			{
				this.setIsConnecting(false);
				this.setIsConnected(true);
			}
			// The response is stored before a transport is chosen, because activateStream runs
			// later, from doLongPolling or from the WebSocket open callback, and reads
			// _connectArgs and _responseArgs.
			this._responseArgs = responseArgs;
			// WebSocket is used only when negotiated and not disabled. If the WebSocket transfer
			// cannot even start, long polling takes over at once.
			if (this._connectionType == fm.websync.ConnectionType.WebSocket && !this.getDisableWebSockets())
			{
				if (!this.tryWebSocket())
				{
					this.doLongPolling();
				}
			}
			else
			{
				this.doLongPolling();
			}
		}
		else
		{
			synchronized (this._stateLock)
			{
				this.setIsConnecting(false);
			}
			boolean willRetry = false;
			ConnectRetryMode retryMode = methodArgs.getRetryMode();
			// && binds tighter than ||, so Aggressive always retries. Intelligent retries only
			// when the error code lies outside 800 to 899: code 500 retries, code 801 does not.
			// Any other mode starts from false. The per-call OnFailure handler may still change
			// the result.
			willRetry = retryMode == ConnectRetryMode.Aggressive || retryMode == ConnectRetryMode.Intelligent && (responseArgs.getErrorCode() < 800 || responseArgs.getErrorCode() > 899);
			willRetry = this.raiseConnectFailure(methodArgs, responseArgs, willRetry);
			this.raiseConnectComplete(methodArgs, responseArgs);
			ClientConnectEndArgs onEndArgs = new ClientConnectEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onConnectEnd, onEndArgs, "OnConnectEnd", responseArgs);
			if (willRetry)
			{
				// The backoff function gets the next index and the last timeout. Indexes start at
				// 0 because _lastBackoffIndex starts at -1. A result above 0 defers the retry by
				// that many milliseconds; 0, or no backoff function, retries at once. If it
				// returns 1000 and then 2000, the calls see index 0 with lastTimeout 0, then index
				// 1 with lastTimeout 1000.
				int timeout = 0;
				if (methodArgs.getRetryBackoff() != null)
				{
					BackoffArgs backoffArgs = new BackoffArgs();
					backoffArgs.setIndex(this._lastBackoffIndex + 1);
					backoffArgs.setLastTimeout(this._lastBackoffTimeout);
					timeout = methodArgs.getRetryBackoff().invoke(backoffArgs);
				}
				if (timeout > 0)
				{
					Client scope = this;
					DeferredRetryConnectState state = new DeferredRetryConnectState();
					state.setConnectArgs(methodArgs);
					state.setBackoffTimeout(timeout);
					Deferrer.defer(new SingleAction<Object>()
					{
						public void invoke(Object arg)
						{
							try
							{
								scope.retryConnectDeferred(arg);
							}
							catch (Exception ex)
							{
							}
						}
					}
					, timeout, state);
				}
				else
				{
					this.retryConnect(methodArgs, timeout);
				}
			}
		}
	}
	
	/** 
	 Performs a client-initiated disconnection action.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	private void performDisconnect(DisconnectArgs methodArgs) throws Exception
	{
		ClientDisconnectRequestArgs onRequestArgs = new ClientDisconnectRequestArgs();
		onRequestArgs.setMethodArgs(methodArgs);
		if (this.raiseRequestEvent(Client._onDisconnectRequest, onRequestArgs, "OnDisconnectRequest"))
		{
			Client scope = this;
			synchronized (this._stateLock)
			{
				// While this flag is set, stream replies are ignored and no further stream request
				// is issued. The disconnect request itself goes through the queue, so it is sent
				// only while the queue is active.
				this.setIsDisconnecting(true);
			}
			boolean synchronous = this.checkSynchronous(methodArgs.getSynchronous());
			ClientRequest clientRequest = new ClientRequest();
			Message message = new Message("/meta/disconnect");
			message.setExtensions(methodArgs.getExtensions());
			clientRequest.setMessage(message);
			clientRequest.setCallback(new SingleAction<ClientResponseArgs>()
			{
				public void invoke(ClientResponseArgs args)
				{
					try
					{
						scope.performDisconnectCallback(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			clientRequest.setDynamicValue(Client._argsKey, methodArgs);
			this.addToQueue(clientRequest, methodArgs.getRequestUrl(), synchronous, methodArgs.getRequestTimeout().getHasValue() ? methodArgs.getRequestTimeout().getValue() : 0);
			this.processQueue(false);
		}
	}
	
	/** 
	 Performs callback processing for the client-initiated disconnection action.
	 
	 @param responseArgs
	        Specifies the response arguments.
	 */
	private void performDisconnectCallback(ClientResponseArgs responseArgs) throws Exception
	{
		DisconnectArgs methodArgs = (DisconnectArgs)responseArgs.getDynamicValue(Client._argsKey);
		ClientDisconnectResponseArgs onResponseArgs = new ClientDisconnectResponseArgs();
		onResponseArgs.setMethodArgs(methodArgs);
		this.raiseResponseEvent(Client._onDisconnectResponse, onResponseArgs, "OnDisconnectResponse", responseArgs);
		// As in reconnect, forced unsubscribe and unbind events are raised before the channel and
		// record state is cleared, since they list what is currently held.
		this.raiseForcedUnsubscribes(methodArgs, responseArgs);
		this.raiseForcedUnbinds(methodArgs, responseArgs);
		// The flags change under _stateLock together with the clears, so stream callbacks see one
		// consistent state. _webSocketOpened is reset so that after a later connect a WebSocket
		// open failure counts as a first attempt.
		synchronized (this._stateLock)
		{
			this.clearBoundRecords();
			this.clearSubscribedChannels();
			this.setIsDisconnecting(false);
			this.setIsConnected(false);
			this._webSocketOpened = false;
		}
		// Exceptions from shutdown are ignored so that the disconnect handlers below still run.
		try
		{
			if (this._requestTransfer != null)
			{
				this._requestTransfer.shutdown();
			}
			if (this._streamRequestTransfer != null)
			{
				this._streamRequestTransfer.shutdown();
			}
		}
		catch (Exception ex)
		{
		}
		this.raiseDisconnectComplete(methodArgs, responseArgs);
		synchronized (this._queueLock)
		{
			this._queueActivated = false;
		}
		ClientDisconnectEndArgs onEndArgs = new ClientDisconnectEndArgs();
		onEndArgs.setMethodArgs(methodArgs);
		this.raiseCompleteEvent(Client._onDisconnectEnd, onEndArgs, "OnDisconnectEnd", responseArgs);
	}
	
	/** 
	 Performs a client-initiated notify action.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	private void performNotify(NotifyArgs methodArgs) throws Exception
	{
		ClientNotifyRequestArgs onRequestArgs = new ClientNotifyRequestArgs();
		onRequestArgs.setMethodArgs(methodArgs);
		if (this.raiseRequestEvent(Client._onNotifyRequest, onRequestArgs, "OnNotifyRequest"))
		{
			Client scope = this;
			boolean synchronous = this.checkSynchronous(methodArgs.getSynchronous());
			ClientRequest clientRequest = new ClientRequest();
			Message message = new Message("/meta/notify");
			message.setValidate(false);
			message.setDataJson(methodArgs.getDataJson());
			message.setExtensions(methodArgs.getExtensions());
			clientRequest.setMessage(message);
			clientRequest.setCallback(new SingleAction<ClientResponseArgs>()
			{
				public void invoke(ClientResponseArgs args)
				{
					try
					{
						scope.performNotifyCallback(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			clientRequest.setDynamicValue(Client._argsKey, methodArgs);
			this.addToQueue(clientRequest, methodArgs.getRequestUrl(), synchronous, methodArgs.getRequestTimeout().getHasValue() ? methodArgs.getRequestTimeout().getValue() : 0);
			this.processQueue(false);
		}
	}
	
	/** 
	 Performs callback processing for the client-initiated notify action.
	 
	 @param responseArgs
	        Specifies the response arguments.
	 */
	private void performNotifyCallback(ClientResponseArgs responseArgs) throws Exception
	{
		NotifyArgs methodArgs = (NotifyArgs)responseArgs.getDynamicValue(Client._argsKey);
		ClientNotifyResponseArgs onResponseArgs = new ClientNotifyResponseArgs();
		onResponseArgs.setMethodArgs(methodArgs);
		this.raiseResponseEvent(Client._onNotifyResponse, onResponseArgs, "OnNotifyResponse", responseArgs);
		if (responseArgs.getException() != null)
		{
			boolean willRetry = this.raiseNotifyFailure(methodArgs, responseArgs, false);
			this.raiseNotifyComplete(methodArgs, responseArgs);
			ClientNotifyEndArgs onEndArgs = new ClientNotifyEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onNotifyEnd, onEndArgs, "OnNotifyEnd", responseArgs);
			if (willRetry)
			{
				methodArgs.setIsRetry(true);
				this.notify(methodArgs);
			}
		}
		else
		{
			this.raiseNotifySuccess(methodArgs, responseArgs);
			this.raiseNotifyComplete(methodArgs, responseArgs);
			ClientNotifyEndArgs onEndArgs = new ClientNotifyEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onNotifyEnd, onEndArgs, "OnNotifyEnd", responseArgs);
		}
	}
	
	/** 
	 Performs a client-initiated publish action.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	private void performPublish(PublishArgs methodArgs) throws Exception
	{
		ClientPublishRequestArgs onRequestArgs = new ClientPublishRequestArgs();
		onRequestArgs.setMethodArgs(methodArgs);
		if (this.raiseRequestEvent(Client._onPublishRequest, onRequestArgs, "OnPublishRequest"))
		{
			Client scope = this;
			boolean synchronous = this.checkSynchronous(methodArgs.getSynchronous());
			ClientRequest clientRequest = new ClientRequest();
			Message message = new Message(methodArgs.getChannel());
			message.setValidate(false);
			message.setDataJson(methodArgs.getDataJson());
			message.setExtensions(methodArgs.getExtensions());
			clientRequest.setMessage(message);
			clientRequest.setCallback(new SingleAction<ClientResponseArgs>()
			{
				public void invoke(ClientResponseArgs args)
				{
					try
					{
						scope.performPublishCallback(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			clientRequest.setDynamicValue(Client._argsKey, methodArgs);
			this.addToQueue(clientRequest, methodArgs.getRequestUrl(), synchronous, methodArgs.getRequestTimeout().getHasValue() ? methodArgs.getRequestTimeout().getValue() : 0);
			this.processQueue(false);
		}
	}
	
	/** 
	 Performs callback processing for the client-initiated publish action.
	 
	 @param responseArgs
	        Specifies the response arguments.
	 */
	private void performPublishCallback(ClientResponseArgs responseArgs) throws Exception
	{
		PublishArgs methodArgs = (PublishArgs)responseArgs.getDynamicValue(Client._argsKey);
		ClientPublishResponseArgs onResponseArgs = new ClientPublishResponseArgs();
		onResponseArgs.setMethodArgs(methodArgs);
		this.raiseResponseEvent(Client._onPublishResponse, onResponseArgs, "OnPublishResponse", responseArgs);
		if (responseArgs.getException() != null)
		{
			boolean willRetry = this.raisePublishFailure(methodArgs, responseArgs, false);
			this.raisePublishComplete(methodArgs, responseArgs);
			ClientPublishEndArgs onEndArgs = new ClientPublishEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onPublishEnd, onEndArgs, "OnPublishEnd", responseArgs);
			if (willRetry)
			{
				methodArgs.setIsRetry(true);
				this.publish(methodArgs);
			}
		}
		else
		{
			this.raisePublishSuccess(methodArgs, responseArgs);
			this.raisePublishComplete(methodArgs, responseArgs);
			ClientPublishEndArgs onEndArgs = new ClientPublishEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onPublishEnd, onEndArgs, "OnPublishEnd", responseArgs);
		}
	}
	
	/** 
	 Performs a client-initiated service action.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	private void performService(ServiceArgs methodArgs) throws Exception
	{
		ClientServiceRequestArgs onRequestArgs = new ClientServiceRequestArgs();
		onRequestArgs.setMethodArgs(methodArgs);
		if (this.raiseRequestEvent(Client._onServiceRequest, onRequestArgs, "OnServiceRequest"))
		{
			Client scope = this;
			boolean synchronous = this.checkSynchronous(methodArgs.getSynchronous());
			ClientRequest clientRequest = new ClientRequest();
			// The message goes to the serviced form of the channel, not the plain channel.
			Message message = new Message(MetaChannels.convertChannelToServiced(methodArgs.getChannel()));
			message.setValidate(false);
			message.setDataJson(methodArgs.getDataJson());
			message.setExtensions(methodArgs.getExtensions());
			clientRequest.setMessage(message);
			clientRequest.setCallback(new SingleAction<ClientResponseArgs>()
			{
				public void invoke(ClientResponseArgs args)
				{
					try
					{
						scope.performServiceCallback(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			clientRequest.setDynamicValue(Client._argsKey, methodArgs);
			this.addToQueue(clientRequest, methodArgs.getRequestUrl(), synchronous, methodArgs.getRequestTimeout().getHasValue() ? methodArgs.getRequestTimeout().getValue() : 0);
			this.processQueue(false);
		}
	}
	
	/** 
	 Performs callback processing for the client-initiated service action.
	 
	 @param responseArgs
	        Specifies the response arguments.
	 */
	private void performServiceCallback(ClientResponseArgs responseArgs) throws Exception
	{
		ServiceArgs methodArgs = (ServiceArgs)responseArgs.getDynamicValue(Client._argsKey);
		ClientServiceResponseArgs onResponseArgs = new ClientServiceResponseArgs();
		onResponseArgs.setMethodArgs(methodArgs);
		this.raiseResponseEvent(Client._onServiceResponse, onResponseArgs, "OnServiceResponse", responseArgs);
		if (responseArgs.getException() != null)
		{
			boolean willRetry = this.raiseServiceFailure(methodArgs, responseArgs, false);
			this.raiseServiceComplete(methodArgs, responseArgs);
			ClientServiceEndArgs onEndArgs = new ClientServiceEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onServiceEnd, onEndArgs, "OnServiceEnd", responseArgs);
			if (willRetry)
			{
				methodArgs.setIsRetry(true);
				this.service(methodArgs);
			}
		}
		else
		{
			this.raiseServiceSuccess(methodArgs, responseArgs);
			this.raiseServiceComplete(methodArgs, responseArgs);
			ClientServiceEndArgs onEndArgs = new ClientServiceEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onServiceEnd, onEndArgs, "OnServiceEnd", responseArgs);
		}
	}
	
	/** 
	 Performs a client-initiated subscribe action.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	private void performSubscribe(SubscribeArgs methodArgs) throws Exception
	{
		if (!methodArgs.getAutoResubscribe().getHasValue())
		{
			// When AutoResubscribe is unset, it defaults to true. Subscribes made from inside a
			// counted callback on this thread default to false, so they are not replayed after a
			// reconnect.
			methodArgs.setAutoResubscribe(new NullableBoolean(!this.inCallback()));
		}
		ClientSubscribeRequestArgs onRequestArgs = new ClientSubscribeRequestArgs();
		onRequestArgs.setMethodArgs(methodArgs);
		if (this.raiseRequestEvent(Client._onSubscribeRequest, onRequestArgs, "OnSubscribeRequest"))
		{
			Client scope = this;
			boolean synchronous = this.checkSynchronous(methodArgs.getSynchronous());
			ClientRequest clientRequest = new ClientRequest();
			Message message = new Message("/meta/subscribe");
			message.setValidate(false);
			message.setChannels(methodArgs.getChannels());
			message.setExtensions(methodArgs.getExtensions());
			clientRequest.setMessage(message);
			clientRequest.setCallback(new SingleAction<ClientResponseArgs>()
			{
				public void invoke(ClientResponseArgs args)
				{
					try
					{
						scope.performSubscribeCallback(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			clientRequest.setDynamicValue(Client._argsKey, methodArgs);
			this.addToQueue(clientRequest, methodArgs.getRequestUrl(), synchronous, methodArgs.getRequestTimeout().getHasValue() ? methodArgs.getRequestTimeout().getValue() : 0);
			this.processQueue(false);
		}
	}
	
	/** 
	 Performs callback processing for the client-initiated subscribe action.
	 
	 @param responseArgs
	        Specifies the response arguments.
	 */
	private void performSubscribeCallback(ClientResponseArgs responseArgs) throws Exception
	{
		SubscribeArgs methodArgs = (SubscribeArgs)responseArgs.getDynamicValue(Client._argsKey);
		ClientSubscribeResponseArgs onResponseArgs = new ClientSubscribeResponseArgs();
		onResponseArgs.setMethodArgs(methodArgs);
		this.raiseResponseEvent(Client._onSubscribeResponse, onResponseArgs, "OnSubscribeResponse", responseArgs);
		if (responseArgs.getException() != null)
		{
			boolean willRetry = this.raiseSubscribeFailure(methodArgs, responseArgs, false);
			this.raiseSubscribeComplete(methodArgs, responseArgs);
			ClientSubscribeEndArgs onEndArgs = new ClientSubscribeEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onSubscribeEnd, onEndArgs, "OnSubscribeEnd", responseArgs);
			if (willRetry)
			{
				methodArgs.setIsRetry(true);
				this.subscribe(methodArgs);
			}
		}
		else
		{
			if (methodArgs.getAutoResubscribe().hasValue() && methodArgs.getAutoResubscribe().getValue())
			{
				synchronized (this._reconnectCacheLock)
				{
					this._reconnectCache.add(methodArgs);
					// Each channel in the reply maps to these args under a tag-qualified key, so a
					// later unsubscribe can remove single channels from the args.
					for (String channel : responseArgs.getResponse().getChannels())
					{
						fm.HashMapExtensions.getItem(this._resubscribeCache).put(Client.getSubscribeKey(channel, methodArgs.getTag()), methodArgs);
					}
				}
			}
			synchronized (this._subscribedOnReceivesLock)
			{
				for (String channel : responseArgs.getResponse().getChannels())
				{
					fm.HashMapExtensions.getItem(this._subscribedDynamicProperties).put(Client.getSubscribeKey(channel, methodArgs.getTag()), methodArgs.getDynamicProperties());
				}
			}
			this.addSubscribedChannels(responseArgs.getResponse().getTag(), responseArgs.getResponse().getChannels());
			this.raiseSubscribeSuccess(methodArgs, responseArgs);
			this.raiseSubscribeComplete(methodArgs, responseArgs);
			// onReceive is registered only after the success and complete handlers run.
			// Registering also delivers messages that arrived for these channels before this
			// reply, using the current interval.
			this.addSubscribedOnReceive(responseArgs.getResponse().getTag(), responseArgs.getResponse().getChannels(), methodArgs.getOnReceive(), methodArgs.getDynamicProperties(), this._lastInterval);
			ClientSubscribeEndArgs onEndArgs = new ClientSubscribeEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onSubscribeEnd, onEndArgs, "OnSubscribeEnd", responseArgs);
		}
	}
	
	/** 
	 Performs a client-initiated unbind action.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	private void performUnbind(UnbindArgs methodArgs) throws Exception
	{
		ClientUnbindRequestArgs onRequestArgs = new ClientUnbindRequestArgs();
		onRequestArgs.setMethodArgs(methodArgs);
		if (this.raiseRequestEvent(Client._onUnbindRequest, onRequestArgs, "OnUnbindRequest"))
		{
			Client scope = this;
			boolean synchronous = this.checkSynchronous(methodArgs.getSynchronous());
			ClientRequest clientRequest = new ClientRequest();
			Message message = new Message("/meta/unbind");
			message.setValidate(false);
			message.setRecords(methodArgs.getRecords());
			message.setExtensions(methodArgs.getExtensions());
			clientRequest.setMessage(message);
			clientRequest.setCallback(new SingleAction<ClientResponseArgs>()
			{
				public void invoke(ClientResponseArgs args)
				{
					try
					{
						scope.performUnbindCallback(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			clientRequest.setDynamicValue(Client._argsKey, methodArgs);
			this.addToQueue(clientRequest, methodArgs.getRequestUrl(), synchronous, methodArgs.getRequestTimeout().getHasValue() ? methodArgs.getRequestTimeout().getValue() : 0);
			this.processQueue(false);
		}
	}
	
	/** 
	 Performs callback processing for the client-initiated unbind action.
	 
	 @param responseArgs
	        Specifies the response arguments.
	 */
	private void performUnbindCallback(ClientResponseArgs responseArgs) throws Exception
	{
		UnbindArgs methodArgs = (UnbindArgs)responseArgs.getDynamicValue(Client._argsKey);
		ClientUnbindResponseArgs onResponseArgs = new ClientUnbindResponseArgs();
		onResponseArgs.setMethodArgs(methodArgs);
		this.raiseResponseEvent(Client._onUnbindResponse, onResponseArgs, "OnUnbindResponse", responseArgs);
		if (responseArgs.getException() != null)
		{
			boolean willRetry = this.raiseUnbindFailure(methodArgs, responseArgs, false);
			this.raiseUnbindComplete(methodArgs, responseArgs, false);
			ClientUnbindEndArgs onEndArgs = new ClientUnbindEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onUnbindEnd, onEndArgs, "OnUnbindEnd", responseArgs);
			if (willRetry)
			{
				methodArgs.setIsRetry(true);
				this.unbind(methodArgs);
			}
		}
		else
		{
			synchronized (this._reconnectCacheLock)
			{
				for (Record record : responseArgs.getResponse().getRecords())
				{
					Holder<BindArgs> holder = new Holder<BindArgs>(null);
					fm.HashMapExtensions.tryGetValue(this._rebindCache, record.getKey(), holder);
					BindArgs bindArgs = holder.getValue();
					if (bindArgs != null)
					{
						// Every record with the unbound key is removed from the cached BindArgs. k
						// steps back after removeAt so the element shifted into position k is not
						// skipped.
						java.util.ArrayList<Record> records = fm.ArrayListExtensions.createArray(bindArgs.getRecords());
						for (int k = 0; k < fm.ArrayListExtensions.getCount(records); k += 1)
						{
							String key = records.get(k).getKey();
							if (key == null ? key == record.getKey() : key.equals(record.getKey()))
							{
								fm.ArrayListExtensions.removeAt(records, k);
								k -= 1;
							}
						}
						bindArgs.setRecords(records.toArray(new Record[0]));
						fm.HashMapExtensions.remove(this._rebindCache, record.getKey());
						// The BindArgs leaves the reconnect cache only when no other key still
						// maps to it. If the args bound keys a and b, unbinding a leaves b to be
						// rebound later; unbinding b then drops the args.
						if (!this._rebindCache.containsValue(bindArgs))
						{
							this._reconnectCache.remove(bindArgs);
						}
					}
				}
			}
			// Records are removed locally before the success handlers run.
			this.removeBoundRecords(responseArgs.getResponse().getRecords());
			this.raiseUnbindSuccess(methodArgs, responseArgs, false);
			this.raiseUnbindComplete(methodArgs, responseArgs, false);
			ClientUnbindEndArgs onEndArgs = new ClientUnbindEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onUnbindEnd, onEndArgs, "OnUnbindEnd", responseArgs);
		}
	}
	
	/** 
	 Performs a client-initiated unsubscribe action.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	private void performUnsubscribe(UnsubscribeArgs methodArgs) throws Exception
	{
		ClientUnsubscribeRequestArgs onRequestArgs = new ClientUnsubscribeRequestArgs();
		onRequestArgs.setMethodArgs(methodArgs);
		if (this.raiseRequestEvent(Client._onUnsubscribeRequest, onRequestArgs, "OnUnsubscribeRequest"))
		{
			Client scope = this;
			boolean synchronous = this.checkSynchronous(methodArgs.getSynchronous());
			ClientRequest clientRequest = new ClientRequest();
			Message message = new Message("/meta/unsubscribe");
			message.setValidate(false);
			message.setChannels(methodArgs.getChannels());
			message.setExtensions(methodArgs.getExtensions());
			clientRequest.setMessage(message);
			clientRequest.setCallback(new SingleAction<ClientResponseArgs>()
			{
				public void invoke(ClientResponseArgs args)
				{
					try
					{
						scope.performUnsubscribeCallback(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			clientRequest.setDynamicValue(Client._argsKey, methodArgs);
			this.addToQueue(clientRequest, methodArgs.getRequestUrl(), synchronous, methodArgs.getRequestTimeout().getHasValue() ? methodArgs.getRequestTimeout().getValue() : 0);
			this.processQueue(false);
		}
	}
	
	/** 
	 Performs callback processing for the client-initiated unsubscribe action.
	 
	 @param responseArgs
	        Specifies the response arguments.
	 */
	private void performUnsubscribeCallback(ClientResponseArgs responseArgs) throws Exception
	{
		UnsubscribeArgs methodArgs = (UnsubscribeArgs)responseArgs.getDynamicValue(Client._argsKey);
		ClientUnsubscribeResponseArgs onResponseArgs = new ClientUnsubscribeResponseArgs();
		onResponseArgs.setMethodArgs(methodArgs);
		this.raiseResponseEvent(Client._onUnsubscribeResponse, onResponseArgs, "OnUnsubscribeResponse", responseArgs);
		if (responseArgs.getException() != null)
		{
			boolean willRetry = this.raiseUnsubscribeFailure(methodArgs, responseArgs, false);
			this.raiseUnsubscribeComplete(methodArgs, responseArgs, false);
			ClientUnsubscribeEndArgs onEndArgs = new ClientUnsubscribeEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onUnsubscribeEnd, onEndArgs, "OnUnsubscribeEnd", responseArgs);
			if (willRetry)
			{
				methodArgs.setIsRetry(true);
				this.unsubscribe(methodArgs);
			}
		}
		else
		{
			synchronized (this._reconnectCacheLock)
			{
				for (String channel : responseArgs.getResponse().getChannels())
				{
					// The key uses the request's tag, matching how performSubscribeCallback stored
					// it.
					String key = Client.getSubscribeKey(channel, methodArgs.getTag());
					Holder<SubscribeArgs> holder = new Holder<SubscribeArgs>(null);
					fm.HashMapExtensions.tryGetValue(this._resubscribeCache, key, holder);
					SubscribeArgs subscribeArgs = holder.getValue();
					if (subscribeArgs != null)
					{
						java.util.ArrayList<String> channels = fm.ArrayListExtensions.createArray(subscribeArgs.getChannels());
						// Only the first matching channel is removed from the cached args. As with
						// unbind, the SubscribeArgs stays in the reconnect cache while any other
						// key in the resubscribe cache still maps to it.
						channels.remove(channel);
						subscribeArgs.setChannels(channels.toArray(new String[0]));
						fm.HashMapExtensions.remove(this._resubscribeCache, key);
						if (!this._resubscribeCache.containsValue(subscribeArgs))
						{
							this._reconnectCache.remove(subscribeArgs);
						}
					}
				}
			}
			// Channels and their callbacks are removed before the success handlers run.
			this.removeSubscribedChannels(responseArgs.getResponse().getTag(), responseArgs.getResponse().getChannels());
			this.removeSubscribedOnReceive(responseArgs.getResponse().getTag(), responseArgs.getResponse().getChannels());
			this.raiseUnsubscribeSuccess(methodArgs, responseArgs, false);
			this.raiseUnsubscribeComplete(methodArgs, responseArgs, false);
			ClientUnsubscribeEndArgs onEndArgs = new ClientUnsubscribeEndArgs();
			onEndArgs.setMethodArgs(methodArgs);
			this.raiseCompleteEvent(Client._onUnsubscribeEnd, onEndArgs, "OnUnsubscribeEnd", responseArgs);
		}
	}
	
	/** 
	 Performs post-callback management.
	 
	 @param threadId
	        Specifies the managed thread ID.
	 */
	private void postRaise(String threadId)
	{
		ConcurrencyMode mode = super.getConcurrencyMode();
		if (mode == null ? mode == fm.websync.ConcurrencyMode.Low : mode.equals(fm.websync.ConcurrencyMode.Low))
		{
			synchronized (this._threadCountersLock)
			{
				// In Low mode, a thread's entry is removed when its count returns to zero, keeping
				// the map small. Other modes leave the entry at zero. inCallback() checks for a
				// count above zero, so both give the same answer. Every call here must follow a
				// preRaise for the same thread id.
				int currentValue = fm.HashMapExtensions.getItem(this._threadCounters).get(threadId);
				if (currentValue == 1)
				{
					fm.HashMapExtensions.remove(this._threadCounters, threadId);
				}
				else
				{
					fm.HashMapExtensions.getItem(this._threadCounters).put(threadId, currentValue - 1);
				}
			}
		}
		else
		{
			synchronized (this._threadCountersLock)
			{
				int currentValue = fm.HashMapExtensions.getItem(this._threadCounters).get(threadId);
				fm.HashMapExtensions.getItem(this._threadCounters).put(threadId, currentValue - 1);
			}
		}
	}
	
	/** 
	 Performs pre-callback management.
	 
	 @param threadId
	        Specifies the managed thread ID.
	 */
	private void preRaise(String threadId)
	{
		synchronized (this._threadCountersLock)
		{
			int currentValue = 0;
			// Counts nest: a callback that triggers another callback on the same thread raises the
			// count to 2. inCallback() stays true until both have finished.
			if (this._threadCounters.containsKey(threadId))
			{
				currentValue = fm.HashMapExtensions.getItem(this._threadCounters).get(threadId);
			}
			fm.HashMapExtensions.getItem(this._threadCounters).put(threadId, currentValue + 1);
		}
	}
	
	/** 
	 Applies interval and reconnect advice from the server.
	 
	 @param advice
	        Specifies the advice to process.
	 */
	private void processAdvice(BaseAdvice advice)
	{
		if (advice.getInterval().getHasValue())
		{
			this._lastInterval = advice.getInterval().getValue();
		}
		// Only values present in the advice overwrite the stored ones.
		if (advice.getReconnect().getHasValue())
		{
			this._lastReconnect = advice.getReconnect();
		}
	}
	
	/** 
	 Processes any pending receives.
	 
	 @param channels
	        The broadcast channels to match to received messages.
	 @param interval
	        Indicates the current server interval.
	 
	 @return Returns the new interval to use.
	 */
	private int processPendingReceives(String[] channels, int interval) throws Exception
	{
		// Pending messages are removed before they are delivered, so each is delivered once.
		// receiveMessage takes this same lock again, which Java's reentrant monitors allow.
		// Delivery here runs the handlers while this lock is still held.
		synchronized (this._subscribedOnReceivesLock)
		{
			for (String channel : channels)
			{
				Holder<ArrayList<Message>> holder = new Holder<ArrayList<Message>>(null);
				boolean ok = fm.HashMapExtensions.tryGetValue(this._pendingReceives, channel, holder);
				java.util.ArrayList<Message> receives = holder.getValue();
				if (ok)
				{
					fm.HashMapExtensions.remove(this._pendingReceives, channel);
				}
				if (receives != null)
				{
					for (Message item : receives)
					{
						interval = this.receiveMessage(item, interval);
					}
				}
			}
			return interval;
		}
	}
	
	/** 
	 Processes the current request queue.
	 
	 @param activate
	        Specifies whether to mark the queue as active or not.
	 */
	private void processQueue(boolean activate) throws Exception
	{
		synchronized (this._queueLock)
		{
			if (activate)
			{
				this._queueActivated = true;
			}
			// Until activateStream calls processQueue(true), requests only accumulate here. Every
			// operation except connect and stream goes through this queue, so it is held back
			// until the handshake has succeeded and the stream has started. Disconnect and
			// reconnect clear the flag, and requests wait again until the next activation.
			if (this._queueActivated)
			{
				if (!this.inBatch())
				{
					// The pending queue is swapped for a fresh map before sending. Requests added
					// while these sends run go into the new map and wait for the next processQueue
					// call. sendMany still runs while _queueLock is held, so a synchronous send
					// here keeps other threads that queue requests waiting until it returns.
					HashMap<String,ArrayList<ClientRequest>> currentQueue = this._requestQueue;
					this._requestQueue = new HashMap<String,ArrayList<ClientRequest>>();
					for (String queueKey : fm.HashMapExtensions.getKeys(currentQueue))
					{
						// queue keys have the form "timeout|" + "1"/"0" (synchronous) + request URL
						int breakIndex = fm.StringExtensions.indexOf(queueKey, "|");
						// The first "|" is always the separator because the timeout part is only
						// the digits of an integer. Any "|" inside the URL comes later and stays
						// in syncUrl.
						String timeoutMilliseconds = fm.StringExtensions.substring(queueKey, 0, breakIndex);
						String syncUrl = queueKey.substring(breakIndex + 1);
						int timeout = fm.ParseAssistant.parseIntegerValue(timeoutMilliseconds);
						String synchronousCode = fm.StringExtensions.substring(syncUrl, 0, 1);
						// "1" means synchronous. The URL starts right after that single character.
						boolean synchronous = synchronousCode == null ? synchronousCode == "1" : synchronousCode.equals("1");
						String requestUrl = syncUrl.substring(1);
						this.sendMany(currentQueue.get(queueKey).toArray(new ClientRequest[0]), requestUrl, synchronous, timeout);
					}
				}
			}
		}
	}
	
	/** 
	 Processes a request URL by appending query string arguments.
	 
	 @param requestUrl
	        The URL to process.
	 
	 @return Returns the processed URL.
	 */
	private String processRequestUrl(String requestUrl)
	{
		boolean ok = false;
		String newRequestUrl = null;
		if (fm.StringExtensions.isNullOrEmpty(requestUrl))
		{
			// A null or empty URL falls back to the base request URL.
			requestUrl = super.getRequestUrl();
		}
		ConcurrencyMode mode = super.getConcurrencyMode();
		if (mode == null ? mode == fm.websync.ConcurrencyMode.High : mode.equals(fm.websync.ConcurrencyMode.High))
		{
			// Only High concurrency mode caches processed URLs, in a static map shared by every
			// client and keyed by the unprocessed URL. Other modes rebuild the URL on every call.
			synchronized (fm.websync.Client._requestUrlCacheLock)
			{
				Holder<String> holder = new Holder<String>(null);
				ok = fm.HashMapExtensions.tryGetValue(fm.websync.Client._requestUrlCache, requestUrl, holder);
				newRequestUrl = holder.getValue();
			}
		}
		if (!ok)
		{
			// The token, the platform code and a cookie-detection flag are appended to every
			// request URL.
			newRequestUrl = HttpTransfer.addQueryToUrl(requestUrl, "token", this.getToken());
			newRequestUrl = HttpTransfer.addQueryToUrl(newRequestUrl, "src", fm.HttpWebRequestTransfer.getPlatformCode());
			newRequestUrl = HttpTransfer.addQueryToUrl(newRequestUrl, "AspxAutoDetectCookieSupport", "1");
			mode = super.getConcurrencyMode();
			if (mode == null ? mode == fm.websync.ConcurrencyMode.High : mode.equals(fm.websync.ConcurrencyMode.High))
			{
				synchronized (fm.websync.Client._requestUrlCacheLock)
				{
					fm.HashMapExtensions.getItem(fm.websync.Client._requestUrlCache).put(requestUrl, newRequestUrl);
				}
			}
		}
		return newRequestUrl;
	}
	
	/** 
	 Processes a server action.
	 
	 @param message
	        Specifies the message with the server action.
	 @param reconnectAfter
	        Indicates how much time the server has advised should be waited
	        between calls to subscriber callbacks.
	 
	 @return Returns the new interval to use.
	 */
	private int processServerAction(Message message, int reconnectAfter) throws Exception
	{
		String bayeuxChannel = message.getBayeuxChannel();
		if (bayeuxChannel == null ? bayeuxChannel == "/meta/bind" : bayeuxChannel.equals("/meta/bind"))
		{
			// A server-initiated bind updates the local records before its handler runs.
			this.addBoundRecords(message.getRecords());
			this.raiseServerBind(message);
			return reconnectAfter;
		}
		bayeuxChannel = message.getBayeuxChannel();
		if (bayeuxChannel == null ? bayeuxChannel == "/meta/unbind" : bayeuxChannel.equals("/meta/unbind"))
		{
			this.removeBoundRecords(message.getRecords());
			this.raiseServerUnbind(message);
			return reconnectAfter;
		}
		bayeuxChannel = message.getBayeuxChannel();
		if (bayeuxChannel == null ? bayeuxChannel == "/meta/subscribe" : bayeuxChannel.equals("/meta/subscribe"))
		{
			this.addSubscribedChannels(message.getTag(), message.getChannels());
			// Channels are recorded before OnServerSubscribe is asked for a callback. Without a
			// returned callback the messages could not be delivered, so an exception is thrown and
			// nothing is registered.
			SingleAction<fm.websync.SubscribeReceiveArgs> onReceive = this.raiseServerSubscribe(message);
			if (onReceive == null)
			{
				throw new Exception(fm.StringExtensions.format("The server subscribed the client to [{0}], but the client did not supply a callback to handle received messages. A callback must be specified in the client's OnServerSubscribe event.", fm.StringExtensions.join(", ", message.getChannels())));
			}
			// As with a client subscribe, registering flushes pending messages for these channels
			// and returns the updated interval.
			return this.addSubscribedOnReceive(message.getTag(), message.getChannels(), onReceive, message.getDynamicProperties(), reconnectAfter);
		}
		bayeuxChannel = message.getBayeuxChannel();
		if (bayeuxChannel == null ? bayeuxChannel == "/meta/unsubscribe" : bayeuxChannel.equals("/meta/unsubscribe"))
		{
			// The channel list is updated before the handler runs, and the callbacks are removed
			// after it.
			this.removeSubscribedChannels(message.getTag(), message.getChannels());
			this.raiseServerUnsubscribe(message);
			this.removeSubscribedOnReceive(message.getTag(), message.getChannels());
		}
		return reconnectAfter;
	}
	
	/** 
	 Publishes a message to the server. Used for both store-and-forward and
	 pass-through messaging.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 @see fm.websync.Client#notify(fm.websync.NotifyArgs)
	 */
	public Client publish(PublishArgs methodArgs) throws Exception
	{
		// Both channel and dataJson must be non-empty; the message text says null in both cases.
		if (fm.StringExtensions.isNullOrEmpty(methodArgs.getChannel()))
		{
			throw new Exception("channel cannot be null.");
		}
		if (fm.StringExtensions.isNullOrEmpty(methodArgs.getDataJson()))
		{
			throw new Exception("dataJson cannot be null.");
		}
		this.performPublish(methodArgs);
		return this;
	}
	
	/** 
	 Raises an event.
	 
	 @param action
	        The event to raise.
	 @param args
	        The argument to raise the event with.
	 @param <T>
	        the parameter type
	 */
	private <T> void raiseAction(SingleAction<T> action, T args, String stack) throws Exception
	{
		this.raiseActionManual(action, args, stack, false);
	}
	
	/** 
	 Raises an event.
	 
	 @param action
	        The event to raise.
	 @param args
	        The argument to raise the event with.
	 @param forceRaiseMessageCallback
	        Specifies whether to raise the callback without tracking it in the
	        per-thread callback counters.
	 @param <T>
	        the parameter type
	 */
	private <T> void raiseActionManual(SingleAction<T> action, T args, String stack, boolean forceRaiseMessageCallback) throws Exception
	{
		// A forced raise skips the per-thread counter. Message delivery uses it because
		// streamCallback already counts the whole delivery loop. Handler exceptions go to the
		// unhandled-exception event and are rethrown asynchronously only if that event does not
		// handle them.
		if (forceRaiseMessageCallback)
		{
			try
			{
				action.invoke(args);
			}
			catch (Exception ex)
			{
				if (!super.raiseUnhandledException(ex))
				{
					fm.AsyncException.asyncThrow(ex, stack);
				}
			}
		}
		else
		{
			String threadId = this.getThreadId();
			this.preRaise(threadId);
			try
			{
				action.invoke(args);
			}
			catch (Exception ex)
			{
				if (!super.raiseUnhandledException(ex))
				{
					fm.AsyncException.asyncThrow(ex, stack);
				}
			}
			finally
			{
				// The finally block keeps the per-thread count balanced even when the handler
				// throws.
				this.postRaise(threadId);
			}
		}
	}
	
	/** 
	 Raises events after a client-initiated bind action.
	 
	 @param methodArgs
	        The args used to make the bind request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseBindComplete(BindArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		BindCompleteArgs eventArgs = new BindCompleteArgs();
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setIsRebind(methodArgs.getIsRebind());
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<BindCompleteArgs> onBindComplete = this._onBindComplete;
		if (onBindComplete != null)
		{
			this.raiseAction(onBindComplete, eventArgs, "Client -> OnBindComplete");
		}
		if (methodArgs.getOnComplete() != null)
		{
			this.raiseAction(methodArgs.getOnComplete(), eventArgs, "Client -> Bind -> OnComplete");
		}
	}
	
	/** 
	 Raises events after a client-initiated bind failure.
	 
	 @param methodArgs
	        The args used to make the bind request.
	 @param responseArgs
	        This contains response information.
	 @param retry
	        Specifies whether to retry the bind request.
	 */
	private boolean raiseBindFailure(BindArgs methodArgs, ClientResponseArgs responseArgs, boolean retry) throws Exception
	{
		BindFailureArgs eventArgs = new BindFailureArgs();
		eventArgs.__records = fm.websync.Client.getRecordsForBind(responseArgs.getResponse(), methodArgs);
		eventArgs.setException(responseArgs.getException());
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setIsRebind(methodArgs.getIsRebind());
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<BindFailureArgs> onBindFailure = this._onBindFailure;
		if (onBindFailure != null)
		{
			this.raiseAction(onBindFailure, eventArgs, "Client -> OnBindFailure");
		}
		if (methodArgs.getOnFailure() != null)
		{
			retry = this.raiseRetriable(methodArgs.getOnFailure(), retry, eventArgs, "Client -> Bind -> OnFailure");
		}
		return retry;
	}
	
	/** 
	 Raises events after a client-initiated bind success.
	 
	 @param methodArgs
	        The args used to make the bind request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseBindSuccess(BindArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		BindSuccessArgs eventArgs = new BindSuccessArgs();
		eventArgs.__records = fm.websync.Client.getRecordsForBind(responseArgs.getResponse(), methodArgs);
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setIsRebind(methodArgs.getIsRebind());
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<BindSuccessArgs> onBindSuccess = this._onBindSuccess;
		if (onBindSuccess != null)
		{
			this.raiseAction(onBindSuccess, eventArgs, "Client -> OnBindSuccess");
		}
		if (methodArgs.getOnSuccess() != null)
		{
			this.raiseAction(methodArgs.getOnSuccess(), eventArgs, "Client -> Bind -> OnSuccess");
		}
	}
	
	/** 
	 Raises the end event.
	 
	 @param action
	        The end callback to raise.
	 @param eventArgs
	        The event arguments to raise with the event.
	 @param stack
	        The stack trace message for exceptions.
	 @param responseArgs
	        This contains response information.
	 @param <T>
	        The event argument type.
	 */
	private <T extends BaseClientEndEventArgs> void raiseCompleteEvent(DoubleAction<fm.websync.Client,T> action, T eventArgs, String stack, ClientResponseArgs responseArgs) throws Exception
	{
		eventArgs.setException(responseArgs.getException());
		eventArgs.setResponse(responseArgs.getResponse());
		this.raiseEvent(action, eventArgs, stack);
	}
	
	/** 
	 Raises events after a client-initiated connect action.
	 
	 @param methodArgs
	        The args used to make the connect request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseConnectComplete(ConnectArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		ConnectCompleteArgs eventArgs = new ConnectCompleteArgs();
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setIsReconnect(methodArgs.getIsReconnect());
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<ConnectCompleteArgs> onConnectComplete = this._onConnectComplete;
		if (onConnectComplete != null)
		{
			this.raiseAction(onConnectComplete, eventArgs, "Client -> OnConnectComplete");
		}
		if (methodArgs.getOnComplete() != null)
		{
			this.raiseAction(methodArgs.getOnComplete(), eventArgs, "Client -> Connect -> OnComplete");
		}
	}
	
	/** 
	 Raises events after a client-initiated connect failure.
	 
	 @param methodArgs
	        The args used to make the connect request.
	 @param responseArgs
	        This contains response information.
	 @param retry
	        Specifies whether to retry the connect request.
	 */
	private boolean raiseConnectFailure(ConnectArgs methodArgs, ClientResponseArgs responseArgs, boolean retry) throws Exception
	{
		ConnectFailureArgs eventArgs = new ConnectFailureArgs();
		eventArgs.setException(responseArgs.getException());
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setIsReconnect(methodArgs.getIsReconnect());
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<ConnectFailureArgs> onConnectFailure = this._onConnectFailure;
		if (onConnectFailure != null)
		{
			this.raiseAction(onConnectFailure, eventArgs, "Client -> OnConnectFailure");
		}
		if (methodArgs.getOnFailure() != null)
		{
			retry = this.raiseRetriable(methodArgs.getOnFailure(), retry, eventArgs, "Client -> Connect -> OnFailure");
		}
		return retry;
	}
	
	/** 
	 Raises events after a client-initiated connect success.
	 
	 @param methodArgs
	        The args used to make the connect request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseConnectSuccess(ConnectArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		ConnectSuccessArgs eventArgs = new ConnectSuccessArgs();
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setConnectionType(this._connectionType);
		eventArgs.setIsReconnect(methodArgs.getIsReconnect());
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<ConnectSuccessArgs> onConnectSuccess = this._onConnectSuccess;
		if (onConnectSuccess != null)
		{
			this.raiseAction(onConnectSuccess, eventArgs, "Client -> OnConnectSuccess");
		}
		if (methodArgs.getOnSuccess() != null)
		{
			this.raiseAction(methodArgs.getOnSuccess(), eventArgs, "Client -> Connect -> OnSuccess");
		}
	}
	
	/** 
	 Raises events after a client-initiated disconnect action.
	 
	 @param methodArgs
	        The args used to make the disconnect request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseDisconnectComplete(DisconnectArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		DisconnectCompleteArgs eventArgs = new DisconnectCompleteArgs();
		eventArgs.setException(responseArgs.getException());
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<DisconnectCompleteArgs> onDisconnectComplete = this._onDisconnectComplete;
		if (onDisconnectComplete != null)
		{
			this.raiseAction(onDisconnectComplete, eventArgs, "Client -> OnDisconnectComplete");
		}
		if (methodArgs.getOnComplete() != null)
		{
			this.raiseAction(methodArgs.getOnComplete(), eventArgs, "Client -> Disconnect -> OnComplete");
		}
	}
	
	/** 
	 Raises an event.
	 
	 @param action
	        The event to raise.
	 @param args
	        The argument to raise the event with.
	 @param <T>
	        the event argument type.
	 */
	private <T extends BaseClientEventArgs> void raiseEvent(DoubleAction<fm.websync.Client,T> action, T args, String stack) throws Exception
	{
		args.setClient(this);
		if (action != null)
		{
			try
			{
				action.invoke(this, args);
			}
			catch (Exception ex)
			{
				if (!super.raiseUnhandledException(ex))
				{
					fm.AsyncException.asyncThrow(ex, fm.StringExtensions.format("Client -> {0}", stack));
				}
			}
		}
	}
	
	/** 
	 Raises forced unbind methods.
	 
	 @param methodArgs
	        The args used to make the unbind request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseForcedUnbinds(BaseInputArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		java.util.ArrayList<fm.websync.UnbindArgs> methodArray = new java.util.ArrayList<fm.websync.UnbindArgs>();
		synchronized (this._boundRecordsLock)
		{
			for (String key : fm.HashMapExtensions.getKeys(this._boundRecords))
			{
				// Each bound record gets its own UnbindArgs, built under the lock. The events are
				// raised afterwards with forced set to true.
				UnbindArgs newMethodArgs = new UnbindArgs(new fm.websync.Record[] {this._boundRecords.get(key)});
				newMethodArgs.setRequestUrl(methodArgs.getRequestUrl());
				newMethodArgs.setSynchronous(methodArgs.getSynchronous());
				newMethodArgs.setIsRetry(methodArgs.getIsRetry());
				newMethodArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
				newMethodArgs.setDynamicProperties(methodArgs.getDynamicProperties());
				methodArray.add(newMethodArgs);
			}
		}
		for (fm.websync.UnbindArgs unbindArgs : methodArray)
		{
			this.raiseUnbindSuccess(unbindArgs, responseArgs, true);
			this.raiseUnbindComplete(unbindArgs, responseArgs, true);
		}
	}
	
	/** 
	 Raises forced unsubscribe methods.
	 
	 @param methodArgs
	        The args used to make the disconnect request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseForcedUnsubscribes(BaseInputArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		java.util.ArrayList<fm.websync.UnsubscribeArgs> methodArray = new java.util.ArrayList<fm.websync.UnsubscribeArgs>();
		// The args are built while the channel lock is held, and the events are raised only after
		// it is released.
		synchronized (this._subscribedChannelsLock)
		{
			for (String tag : fm.HashMapExtensions.getKeys(this._subscribedChannels))
			{
				java.util.ArrayList<String> tagArray = this._subscribedChannels.get(tag);
				for (String channel : tagArray)
				{
					// Each channel under each tag gets its own UnsubscribeArgs, so handlers see
					// one forced unsubscribe per channel.
					UnsubscribeArgs newMethodArgs = new UnsubscribeArgs(new String[] {channel}, tag);
					newMethodArgs.setRequestUrl(methodArgs.getRequestUrl());
					newMethodArgs.setSynchronous(methodArgs.getSynchronous());
					newMethodArgs.setIsRetry(methodArgs.getIsRetry());
					newMethodArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
					newMethodArgs.setDynamicProperties(methodArgs.getDynamicProperties());
					methodArray.add(newMethodArgs);
				}
			}
		}
		for (fm.websync.UnsubscribeArgs unsubscribeArgs : methodArray)
		{
			this.raiseUnsubscribeSuccess(unsubscribeArgs, responseArgs, true);
			this.raiseUnsubscribeComplete(unsubscribeArgs, responseArgs, true);
		}
	}
	
	/** 
	 Raises a function.
	 
	 @param function
	        The function to raise.
	 @param args
	        The argument to raise the function with.
	 
	 @return Returns the result.
	 @param <T>
	        the parameter type
	 @param <R>
	        the return value type
	 */
	private <T, R> R raiseFunction(SingleFunction<T,R> function, T args, String stack) throws Exception
	{
		return this.raiseFunctionManual(function, args, stack, false);
	}
	
	/** 
	 Raises a function with the option to manually manage its execution context.
	 
	 @param function
	        The function to raise.
	 @param args
	        The argument to raise the function with.
	 @param forceRaiseMessageCallback
	        Specifies whether to raise the function without tracking it in the
	        per-thread callback counters.
	 
	 @return Returns the result.
	 @param <T>
	        the parameter type
	 @param <R>
	        the return value type
	 */
	private <T, R> R raiseFunctionManual(SingleFunction<T,R> function, T args, String stack, boolean forceRaiseMessageCallback) throws Exception
	{
		// result stays null when the function throws and the error is handled, so
		// raiseServerSubscribe then sees no callback.
		R result = null;
		if (forceRaiseMessageCallback)
		{
			try
			{
				return function.invoke(args);
			}
			catch (Exception ex)
			{
				if (!super.raiseUnhandledException(ex))
				{
					fm.AsyncException.asyncThrow(ex, stack);
				}
			}
		}
		else
		{
			String threadId = this.getThreadId();
			this.preRaise(threadId);
			try
			{
				result = function.invoke(args);
			}
			catch (Exception ex)
			{
				if (!super.raiseUnhandledException(ex))
				{
					fm.AsyncException.asyncThrow(ex, stack);
				}
			}
			finally
			{
				this.postRaise(threadId);
			}
		}
		return result;
	}
	
	/** 
	 Raises events after a client-initiated notify action.
	 
	 @param methodArgs
	        The args used to make the notify request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseNotifyComplete(NotifyArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		NotifyCompleteArgs eventArgs = new NotifyCompleteArgs();
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<NotifyCompleteArgs> onNotifyComplete = this._onNotifyComplete;
		if (onNotifyComplete != null)
		{
			this.raiseAction(onNotifyComplete, eventArgs, "Client -> OnNotifyComplete");
		}
		if (methodArgs.getOnComplete() != null)
		{
			this.raiseAction(methodArgs.getOnComplete(), eventArgs, "Client -> Notify -> OnComplete");
		}
	}
	
	/** 
	 Raises events after a notify message is received.
	 
	 @param action
	        The action to raise.
	 @param messageResponse
	        This contains response information.
	 @param reconnectAfter
	        Indicates how much time the server has advised should be waited
	        between calls to subscriber callbacks.
	 
	 @return Returns the new interval to use.
	 */
	private int raiseNotifyDelivery(SingleAction<fm.websync.NotifyReceiveArgs> action, Message messageResponse, int reconnectAfter) throws Exception
	{
		// The handler may change ReconnectAfter on the args; the value left after it runs is
		// returned.
		NotifyReceiveArgs eventArgs = new NotifyReceiveArgs(messageResponse.__dataJson, messageResponse.__dataBytes, this._connectionType, reconnectAfter);
		eventArgs.setExtensions(messageResponse.getExtensions());
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(messageResponse));
		eventArgs.setClient(this);
		if (action != null)
		{
			this.raiseActionManual(action, eventArgs, "Client -> OnNotify", true);
		}
		return eventArgs.getReconnectAfter();
	}
	
	/** 
	 Raises events after a client-initiated notify failure.
	 
	 @param methodArgs
	        The args used to make the notify request.
	 @param responseArgs
	        This contains response information.
	 @param retry
	        Specifies whether to retry the notify request.
	 */
	private boolean raiseNotifyFailure(NotifyArgs methodArgs, ClientResponseArgs responseArgs, boolean retry) throws Exception
	{
		NotifyFailureArgs eventArgs = new NotifyFailureArgs();
		eventArgs.__dataJson = fm.websync.Client.getDataJsonForNotify(responseArgs.getResponse(), methodArgs);
		eventArgs.__dataBytes = fm.websync.Client.getDataBytesForNotify(responseArgs.getResponse(), methodArgs);
		eventArgs.setException(responseArgs.getException());
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<NotifyFailureArgs> onNotifyFailure = this._onNotifyFailure;
		if (onNotifyFailure != null)
		{
			this.raiseAction(onNotifyFailure, eventArgs, "Client -> OnNotifyFailure");
		}
		if (methodArgs.getOnFailure() != null)
		{
			retry = this.raiseRetriable(methodArgs.getOnFailure(), retry, eventArgs, "Client -> Notify -> OnFailure");
		}
		return retry;
	}
	
	/** 
	 Raises events after a client-initiated notify success.
	 
	 @param methodArgs
	        The args used to make the notify request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseNotifySuccess(NotifyArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		NotifySuccessArgs eventArgs = new NotifySuccessArgs();
		eventArgs.__dataJson = fm.websync.Client.getDataJsonForNotify(responseArgs.getResponse(), methodArgs);
		eventArgs.__dataBytes = fm.websync.Client.getDataBytesForNotify(responseArgs.getResponse(), methodArgs);
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<NotifySuccessArgs> onNotifySuccess = this._onNotifySuccess;
		if (onNotifySuccess != null)
		{
			this.raiseAction(onNotifySuccess, eventArgs, "Client -> OnNotifySuccess");
		}
		if (methodArgs.getOnSuccess() != null)
		{
			this.raiseAction(methodArgs.getOnSuccess(), eventArgs, "Client -> Notify -> OnSuccess");
		}
	}
	
	/** 
	 Raises events after a client-initiated publish action.
	 
	 @param methodArgs
	        The args used to make the publish request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raisePublishComplete(PublishArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		PublishCompleteArgs eventArgs = new PublishCompleteArgs();
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<PublishCompleteArgs> onPublishComplete = this._onPublishComplete;
		if (onPublishComplete != null)
		{
			this.raiseAction(onPublishComplete, eventArgs, "Client -> OnPublishComplete");
		}
		if (methodArgs.getOnComplete() != null)
		{
			this.raiseAction(methodArgs.getOnComplete(), eventArgs, "Client -> Publish -> OnComplete");
		}
	}
	
	/** 
	 Raises events after a client-initiated publish failure.
	 
	 @param methodArgs
	        The args used to make the publish request.
	 @param responseArgs
	        This contains response information.
	 @param retry
	        Specifies whether to retry the publish request.
	 */
	private boolean raisePublishFailure(PublishArgs methodArgs, ClientResponseArgs responseArgs, boolean retry) throws Exception
	{
		PublishFailureArgs eventArgs = new PublishFailureArgs();
		eventArgs.__channel = fm.websync.Client.getChannelForPublish(responseArgs.getResponse(), methodArgs);
		eventArgs.__dataJson = fm.websync.Client.getDataJsonForPublish(responseArgs.getResponse(), methodArgs);
		eventArgs.__dataBytes = fm.websync.Client.getDataBytesForPublish(responseArgs.getResponse(), methodArgs);
		eventArgs.setException(responseArgs.getException());
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<PublishFailureArgs> onPublishFailure = this._onPublishFailure;
		if (onPublishFailure != null)
		{
			this.raiseAction(onPublishFailure, eventArgs, "Client -> OnPublishFailure");
		}
		if (methodArgs.getOnFailure() != null)
		{
			retry = this.raiseRetriable(methodArgs.getOnFailure(), retry, eventArgs, "Client -> Publish -> OnFailure");
		}
		return retry;
	}
	
	/** 
	 Raises events after a client-initiated publish success.
	 
	 @param methodArgs
	        The args used to make the publish request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raisePublishSuccess(PublishArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		PublishSuccessArgs eventArgs = new PublishSuccessArgs();
		eventArgs.__channel = fm.websync.Client.getChannelForPublish(responseArgs.getResponse(), methodArgs);
		eventArgs.__dataJson = fm.websync.Client.getDataJsonForPublish(responseArgs.getResponse(), methodArgs);
		eventArgs.__dataBytes = fm.websync.Client.getDataBytesForPublish(responseArgs.getResponse(), methodArgs);
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<PublishSuccessArgs> onPublishSuccess = this._onPublishSuccess;
		if (onPublishSuccess != null)
		{
			this.raiseAction(onPublishSuccess, eventArgs, "Client -> OnPublishSuccess");
		}
		if (methodArgs.getOnSuccess() != null)
		{
			this.raiseAction(methodArgs.getOnSuccess(), eventArgs, "Client -> Publish -> OnSuccess");
		}
	}
	
	/** 
	 Raises the request event.
	 
	 @param action
	        The request callback to raise.
	 @param args
	        The event arguments to raise with the event.
	 @param stack
	        The stack trace message for exceptions.
	 
	 @return Returns true if the request should proceed; false if it was canceled.
	 @param <T>
	        The event argument type.
	 */
	private <T extends BaseClientRequestEventArgs> boolean raiseRequestEvent(DoubleAction<fm.websync.Client,T> action, T args, String stack) throws Exception
	{
		this.raiseEvent(action, args, stack);
		// A request handler that sets Cancel stops the operation before anything is queued. No
		// response, failure, complete or end events follow.
		return !args.getCancel();
	}
	
	/** 
	 Raises the response event.
	 
	 @param action
	        The response callback to raise.
	 @param eventArgs
	        The event arguments to raise with the event.
	 @param stack
	        The stack trace message for exceptions.
	 @param responseArgs
	        This contains response information.
	 @param <T>
	        The event argument type.
	 */
	private <T extends BaseClientResponseEventArgs> void raiseResponseEvent(DoubleAction<fm.websync.Client,T> action, T eventArgs, String stack, ClientResponseArgs responseArgs) throws Exception
	{
		eventArgs.setException(responseArgs.getException());
		eventArgs.setResponse(responseArgs.getResponse());
		this.raiseEvent(action, eventArgs, stack);
	}
	
	/** 
	 Raises a retriable failure event.
	 
	 @param action
	        The event to raise.
	 @param eventArgs
	        The argument to raise the event with.
	 @param <T>
	        the event argument type.
	 
	 @return Returns whether the operation should be retried.
	 */
	private <T extends BaseFailureArgs> boolean raiseRetriable(SingleAction<T> action, boolean retry, T eventArgs, String stack) throws Exception
	{
		// Retry starts at the caller's value, and the per-call OnFailure handler may change it.
		// Global failure handlers run earlier and cannot decide it, because the value is set again
		// here.
		eventArgs.setRetry(retry);
		this.raiseAction(action, eventArgs, stack);
		retry = eventArgs.getRetry();
		return retry;
	}
	
	/** 
	 Raises an exception for all the specified request callbacks.
	 
	 @param sendState
	        This keeps track of the current state of the send.
	 @param e
	        This is the exception to raise.
	 */
	private void raiseSendException(ClientSendState sendState, Exception e)
	{
		// Every request in the batch gets the same exception, each with its own dynamic
		// properties.
		for (ClientRequest request : sendState.getRequests())
		{
			ClientResponseArgs responseArgs = new ClientResponseArgs();
			responseArgs.setDynamicProperties(request.getDynamicProperties());
			responseArgs.setException(e);
			request.getCallback().invoke(responseArgs);
		}
	}
	
	/** 
	 Raises events after a server-initiated bind.
	 
	 @param receiveMessage
	        This contains response information.
	 */
	private void raiseServerBind(Message receiveMessage) throws Exception
	{
		SingleAction<ServerBindArgs> onServerBind = this._onServerBind;
		if (onServerBind != null)
		{
			ServerBindArgs eventArgs = new ServerBindArgs();
			eventArgs.__records = receiveMessage.getRecords();
			eventArgs.setExtensions(receiveMessage.getExtensions());
			eventArgs.setTimestamp(receiveMessage.getTimestamp());
			eventArgs.setClient(this);
			this.raiseAction(onServerBind, eventArgs, "Client -> OnServerBind");
		}
	}
	
	/** 
	 Raises events after a server-initiated subscribe.
	 
	 @param receiveMessage
	        This contains response information.
	 
	 @return Returns the onReceive callback to register.
	 */
	private SingleAction<fm.websync.SubscribeReceiveArgs> raiseServerSubscribe(Message receiveMessage) throws Exception
	{
		SingleFunction<ServerSubscribeArgs,SingleAction<fm.websync.SubscribeReceiveArgs>> onServerSubscribe = this._onServerSubscribe;
		if (onServerSubscribe != null)
		{
			ServerSubscribeArgs eventArgs = new ServerSubscribeArgs();
			eventArgs.__channels = receiveMessage.getChannels();
			eventArgs.setExtensions(receiveMessage.getExtensions());
			eventArgs.setTimestamp(receiveMessage.getTimestamp());
			eventArgs.setClient(this);
			return this.raiseFunction(onServerSubscribe, eventArgs, "Client -> OnServerSubscribe");
		}
		return null;
	}
	
	/** 
	 Raises events after a server-initiated unbind.
	 
	 @param receiveMessage
	        This contains response information.
	 */
	private void raiseServerUnbind(Message receiveMessage) throws Exception
	{
		SingleAction<ServerUnbindArgs> onServerUnbind = this._onServerUnbind;
		if (onServerUnbind != null)
		{
			ServerUnbindArgs eventArgs = new ServerUnbindArgs();
			eventArgs.__records = receiveMessage.getRecords();
			eventArgs.setExtensions(receiveMessage.getExtensions());
			eventArgs.setTimestamp(receiveMessage.getTimestamp());
			eventArgs.setClient(this);
			this.raiseAction(onServerUnbind, eventArgs, "Client -> OnServerUnbind");
		}
	}
	
	/** 
	 Raises events after a server-initiated unsubscribe.
	 
	 @param receiveMessage
	        This contains response information.
	 */
	private void raiseServerUnsubscribe(Message receiveMessage) throws Exception
	{
		SingleAction<ServerUnsubscribeArgs> onServerUnsubscribe = this._onServerUnsubscribe;
		if (onServerUnsubscribe != null)
		{
			ServerUnsubscribeArgs eventArgs = new ServerUnsubscribeArgs();
			eventArgs.__channels = receiveMessage.getChannels();
			eventArgs.setExtensions(receiveMessage.getExtensions());
			eventArgs.setTimestamp(receiveMessage.getTimestamp());
			eventArgs.setClient(this);
			this.raiseAction(onServerUnsubscribe, eventArgs, "Client -> OnServerUnsubscribe");
		}
	}
	
	/** 
	 Raises events after a client-initiated service action.
	 
	 @param methodArgs
	        The args used to make the request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseServiceComplete(ServiceArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		ServiceCompleteArgs eventArgs = new ServiceCompleteArgs();
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<ServiceCompleteArgs> onServiceComplete = this._onServiceComplete;
		if (onServiceComplete != null)
		{
			this.raiseAction(onServiceComplete, eventArgs, "Client -> OnServiceComplete");
		}
		if (methodArgs.getOnComplete() != null)
		{
			this.raiseAction(methodArgs.getOnComplete(), eventArgs, "Client -> Service -> OnComplete");
		}
	}
	
	/** 
	 Raises events after a client-initiated service failure.
	 
	 @param methodArgs
	        The args used to make the request.
	 @param responseArgs
	        This contains response information.
	 */
	private boolean raiseServiceFailure(ServiceArgs methodArgs, ClientResponseArgs responseArgs, boolean retry) throws Exception
	{
		ServiceFailureArgs eventArgs = new ServiceFailureArgs();
		eventArgs.__channel = fm.websync.Client.getChannelForService(responseArgs.getResponse(), methodArgs);
		eventArgs.__dataJson = fm.websync.Client.getDataJsonForService(responseArgs.getResponse(), methodArgs);
		eventArgs.__dataBytes = fm.websync.Client.getDataBytesForService(responseArgs.getResponse(), methodArgs);
		eventArgs.setException(responseArgs.getException());
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<ServiceFailureArgs> onServiceFailure = this._onServiceFailure;
		if (onServiceFailure != null)
		{
			this.raiseAction(onServiceFailure, eventArgs, "Client -> OnServiceFailure");
		}
		if (methodArgs.getOnFailure() != null)
		{
			retry = this.raiseRetriable(methodArgs.getOnFailure(), retry, eventArgs, "Client -> Service -> OnFailure");
		}
		return retry;
	}
	
	/** 
	 Raises events after a client-initiated service success.
	 
	 @param methodArgs
	        The args used to make the request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseServiceSuccess(ServiceArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		ServiceSuccessArgs eventArgs = new ServiceSuccessArgs();
		eventArgs.__channel = fm.websync.Client.getChannelForService(responseArgs.getResponse(), methodArgs);
		eventArgs.__dataJson = fm.websync.Client.getDataJsonForService(responseArgs.getResponse(), methodArgs);
		eventArgs.__dataBytes = fm.websync.Client.getDataBytesForService(responseArgs.getResponse(), methodArgs);
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<ServiceSuccessArgs> onServiceSuccess = this._onServiceSuccess;
		if (onServiceSuccess != null)
		{
			this.raiseAction(onServiceSuccess, eventArgs, "Client -> OnServiceSuccess");
		}
		if (methodArgs.getOnSuccess() != null)
		{
			this.raiseAction(methodArgs.getOnSuccess(), eventArgs, "Client -> Service -> OnSuccess");
		}
	}
	
	/** 
	 Raises an event indicating that a streaming failure has occurred.
	 
	 @param methodArgs
	        The args used to make the connect request.
	 @param responseArgs
	        This contains response information.
	 */
	private ConnectArgs raiseStreamFailure(ConnectArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		StreamFailureArgs eventArgs = new StreamFailureArgs();
		eventArgs.setException(responseArgs.getException());
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setConnectArgs(methodArgs);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<StreamFailureArgs> onStreamFailure = this._onStreamFailure;
		if (onStreamFailure != null)
		{
			this.raiseAction(onStreamFailure, eventArgs, "Client -> OnStreamFailure");
		}
		if (methodArgs.getOnStreamFailure() != null)
		{
			this.raiseAction(methodArgs.getOnStreamFailure(), eventArgs, "Client -> Connect -> OnStreamFailure");
		}
		// Handlers may replace the connect args. The returned args are the ones used for the
		// reconnect.
		return eventArgs.getConnectArgs();
	}
	
	/** 
	 Raises events after a client-initiated subscribe action.
	 
	 @param methodArgs
	        The args used to make the subscribe request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseSubscribeComplete(SubscribeArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		SubscribeCompleteArgs eventArgs = new SubscribeCompleteArgs();
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setIsResubscribe(methodArgs.getIsResubscribe());
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<SubscribeCompleteArgs> onSubscribeComplete = this._onSubscribeComplete;
		if (onSubscribeComplete != null)
		{
			this.raiseAction(onSubscribeComplete, eventArgs, "Client -> OnSubscribeComplete");
		}
		if (methodArgs.getOnComplete() != null)
		{
			this.raiseAction(methodArgs.getOnComplete(), eventArgs, "Client -> Subscribe -> OnComplete");
		}
	}
	
	/** 
	 Raises events after a subscribed message is received.
	 
	 @param action
	        The action to raise.
	 @param dynamicProperties
	        The dynamic properties to raise in the callback.
	 @param messageResponse
	        This contains response information.
	 @param reconnectAfter
	        Indicates how much time the server has advised should be waited
	        between calls to subscriber callbacks.
	 
	 @return Returns the new advised interval.
	 */
	private int raiseSubscribeDelivery(SingleAction<fm.websync.SubscribeReceiveArgs> action, HashMap<String,Object> dynamicProperties, Message messageResponse, int reconnectAfter) throws Exception
	{
		// As with notify, the value of ReconnectAfter left after the handler runs is returned to
		// the delivery loop.
		SubscribeReceiveArgs eventArgs = new SubscribeReceiveArgs(messageResponse.getBayeuxChannel(), messageResponse.__dataJson, messageResponse.__dataBytes, this._connectionType, reconnectAfter);
		eventArgs.setExtensions(messageResponse.getExtensions());
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(messageResponse));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(dynamicProperties);
		if (action != null)
		{
			this.raiseActionManual(action, eventArgs, "Client -> Subscribe -> OnReceive", true);
		}
		return eventArgs.getReconnectAfter();
	}
	
	/** 
	 Raises events after a client-initiated subscribe failure.
	 
	 @param methodArgs
	        The args used to make the subscribe request.
	 @param responseArgs
	        This contains response information.
	 @param retry
	        Specifies whether to retry the request.
	 */
	private boolean raiseSubscribeFailure(SubscribeArgs methodArgs, ClientResponseArgs responseArgs, boolean retry) throws Exception
	{
		SubscribeFailureArgs eventArgs = new SubscribeFailureArgs();
		eventArgs.__channels = fm.websync.Client.getChannelsForSubscribe(responseArgs.getResponse(), methodArgs);
		eventArgs.setException(responseArgs.getException());
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setIsResubscribe(methodArgs.getIsResubscribe());
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<SubscribeFailureArgs> onSubscribeFailure = this._onSubscribeFailure;
		if (onSubscribeFailure != null)
		{
			this.raiseAction(onSubscribeFailure, eventArgs, "Client -> OnSubscribeFailure");
		}
		if (methodArgs.getOnFailure() != null)
		{
			retry = this.raiseRetriable(methodArgs.getOnFailure(), retry, eventArgs, "Client -> Subscribe -> OnFailure");
		}
		return retry;
	}
	
	/** 
	 Raises events after a client-initiated subscribe success.
	 
	 @param methodArgs
	        The args used to make the subscribe request.
	 @param responseArgs
	        This contains response information.
	 */
	private void raiseSubscribeSuccess(SubscribeArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		SubscribeSuccessArgs eventArgs = new SubscribeSuccessArgs();
		eventArgs.__channels = fm.websync.Client.getChannelsForSubscribe(responseArgs.getResponse(), methodArgs);
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setIsResubscribe(methodArgs.getIsResubscribe());
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<SubscribeSuccessArgs> onSubscribeSuccess = this._onSubscribeSuccess;
		if (onSubscribeSuccess != null)
		{
			this.raiseAction(onSubscribeSuccess, eventArgs, "Client -> OnSubscribeSuccess");
		}
		if (methodArgs.getOnSuccess() != null)
		{
			this.raiseAction(methodArgs.getOnSuccess(), eventArgs, "Client -> Subscribe -> OnSuccess");
		}
	}
	
	/** 
	 Raises events after an unbind action.
	 
	 @param methodArgs
	        The args used to make the request.
	 @param responseArgs
	        This contains response information.
	 @param forced
	        Indicates whether the unbind was forced rather than requested.
	 */
	private void raiseUnbindComplete(UnbindArgs methodArgs, ClientResponseArgs responseArgs, boolean forced) throws Exception
	{
		UnbindCompleteArgs eventArgs = new UnbindCompleteArgs();
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		eventArgs.__forced = forced;
		SingleAction<UnbindCompleteArgs> onUnbindComplete = this._onUnbindComplete;
		if (onUnbindComplete != null)
		{
			this.raiseAction(onUnbindComplete, eventArgs, "Client -> OnUnbindComplete");
		}
		if (methodArgs.getOnComplete() != null)
		{
			this.raiseAction(methodArgs.getOnComplete(), eventArgs, "Client -> Unbind -> OnComplete");
		}
	}
	
	/** 
	 Raises events after a client-initiated unbind failure.
	 
	 @param methodArgs
	        The args used to make the unbind request.
	 @param responseArgs
	        This contains response information.
	 @param retry
	        Specifies whether to retry the request.
	 */
	private boolean raiseUnbindFailure(UnbindArgs methodArgs, ClientResponseArgs responseArgs, boolean retry) throws Exception
	{
		UnbindFailureArgs eventArgs = new UnbindFailureArgs();
		eventArgs.__records = fm.websync.Client.getRecordsForUnbind(responseArgs.getResponse(), methodArgs);
		eventArgs.setException(responseArgs.getException());
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<UnbindFailureArgs> onUnbindFailure = this._onUnbindFailure;
		if (onUnbindFailure != null)
		{
			this.raiseAction(onUnbindFailure, eventArgs, "Client -> OnUnbindFailure");
		}
		if (methodArgs.getOnFailure() != null)
		{
			retry = this.raiseRetriable(methodArgs.getOnFailure(), retry, eventArgs, "Client -> Unbind -> OnFailure");
		}
		return retry;
	}
	
	/** 
	 Raises events after an unbind success.
	 
	 @param methodArgs
	        The args used to make the request.
	 @param responseArgs
	        This contains response information.
	 @param forced
	        Indicates whether the unbind was forced rather than requested.
	 */
	private void raiseUnbindSuccess(UnbindArgs methodArgs, ClientResponseArgs responseArgs, boolean forced) throws Exception
	{
		UnbindSuccessArgs eventArgs = new UnbindSuccessArgs();
		eventArgs.__records = fm.websync.Client.getRecordsForUnbind(responseArgs.getResponse(), methodArgs);
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		eventArgs.__forced = forced;
		SingleAction<UnbindSuccessArgs> onUnbindSuccess = this._onUnbindSuccess;
		if (onUnbindSuccess != null)
		{
			this.raiseAction(onUnbindSuccess, eventArgs, "Client -> OnUnbindSuccess");
		}
		if (methodArgs.getOnSuccess() != null)
		{
			this.raiseAction(methodArgs.getOnSuccess(), eventArgs, "Client -> Unbind -> OnSuccess");
		}
	}
	
	/** 
	 Raises events after an unsubscribe action.
	 
	 @param methodArgs
	        The args used to make the unsubscribe request.
	 @param responseArgs
	        This contains response information.
	 @param forced
	        Indicates whether the unsubscribe was forced rather than requested.
	 */
	private void raiseUnsubscribeComplete(UnsubscribeArgs methodArgs, ClientResponseArgs responseArgs, boolean forced) throws Exception
	{
		UnsubscribeCompleteArgs eventArgs = new UnsubscribeCompleteArgs();
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		eventArgs.__forced = forced;
		SingleAction<UnsubscribeCompleteArgs> onUnsubscribeComplete = this._onUnsubscribeComplete;
		if (onUnsubscribeComplete != null)
		{
			this.raiseAction(onUnsubscribeComplete, eventArgs, "Client -> OnUnsubscribeComplete");
		}
		if (methodArgs.getOnComplete() != null)
		{
			this.raiseAction(methodArgs.getOnComplete(), eventArgs, "Client -> Unsubscribe -> OnComplete");
		}
	}
	
	/** 
	 Raises events after a client-initiated unsubscribe failure.
	 
	 @param methodArgs
	        The args used to make the unsubscribe request.
	 @param responseArgs
	        This contains response information.
	 @param retry
	        Specifies whether to retry the request.
	 */
	private boolean raiseUnsubscribeFailure(UnsubscribeArgs methodArgs, ClientResponseArgs responseArgs, boolean retry) throws Exception
	{
		UnsubscribeFailureArgs eventArgs = new UnsubscribeFailureArgs();
		eventArgs.__channels = fm.websync.Client.getChannelsForUnsubscribe(responseArgs.getResponse(), methodArgs);
		eventArgs.setException(responseArgs.getException());
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		SingleAction<UnsubscribeFailureArgs> onUnsubscribeFailure = this._onUnsubscribeFailure;
		if (onUnsubscribeFailure != null)
		{
			this.raiseAction(onUnsubscribeFailure, eventArgs, "Client -> OnUnsubscribeFailure");
		}
		if (methodArgs.getOnFailure() != null)
		{
			retry = this.raiseRetriable(methodArgs.getOnFailure(), retry, eventArgs, "Client -> Unsubscribe -> OnFailure");
		}
		return retry;
	}
	
	/** 
	 Raises events after an unsubscribe success.
	 
	 @param methodArgs
	        The args used to make the unsubscribe request.
	 @param responseArgs
	        This contains response information.
	 @param forced
	        Indicates whether the unsubscribe was forced rather than requested.
	 */
	private void raiseUnsubscribeSuccess(UnsubscribeArgs methodArgs, ClientResponseArgs responseArgs, boolean forced) throws Exception
	{
		UnsubscribeSuccessArgs eventArgs = new UnsubscribeSuccessArgs();
		eventArgs.__channels = fm.websync.Client.getChannelsForUnsubscribe(responseArgs.getResponse(), methodArgs);
		eventArgs.setExtensions(fm.websync.Client.getExtensions(responseArgs.getResponse(), methodArgs));
		eventArgs.setTimestamp(fm.websync.Client.getTimestamp(responseArgs.getResponse()));
		eventArgs.setClient(this);
		eventArgs.setDynamicProperties(methodArgs.getDynamicProperties());
		eventArgs.__forced = forced;
		SingleAction<UnsubscribeSuccessArgs> onUnsubscribeSuccess = this._onUnsubscribeSuccess;
		if (onUnsubscribeSuccess != null)
		{
			this.raiseAction(onUnsubscribeSuccess, eventArgs, "Client -> OnUnsubscribeSuccess");
		}
		if (methodArgs.getOnSuccess() != null)
		{
			this.raiseAction(methodArgs.getOnSuccess(), eventArgs, "Client -> Unsubscribe -> OnSuccess");
		}
	}
	
	/** 
	 Receives and raises a published message from the server.
	 
	 @param message
	        The message containing the notification information.
	 @param reconnectAfter
	        Indicates how much time the server has advised should be waited
	        between calls to subscriber callbacks.
	 
	 @return Returns the current server interval.
	 */
	private int receiveMessage(Message message, int reconnectAfter) throws Exception
	{
		String bayeuxChannel = message.getBayeuxChannel();
		if (bayeuxChannel == null ? bayeuxChannel == "/meta/notify" : bayeuxChannel.equals("/meta/notify"))
		{
			String tag = message.getTag();
			if (tag == null ? tag == "fm.server" : tag.equals("fm.server"))
			{
				// A notify tagged "fm.server" wraps a server-initiated action (bind, unbind,
				// subscribe or unsubscribe) in its data JSON. It is never passed to OnNotify.
				Message receiveMessage = fm.websync.Message.fromJson(message.getDataJson());
				reconnectAfter = this.processServerAction(receiveMessage, reconnectAfter);
			}
			else
			{
				SingleAction<fm.websync.NotifyReceiveArgs> onNotify = this._onNotify;
				if (onNotify != null)
				{
					reconnectAfter = this.raiseNotifyDelivery(onNotify, message, reconnectAfter);
				}
			}
			return reconnectAfter;
		}
		else
		{
			java.util.ArrayList<fm.SingleAction<fm.websync.SubscribeReceiveArgs>> callbacks = new java.util.ArrayList<fm.SingleAction<fm.websync.SubscribeReceiveArgs>>();
			java.util.ArrayList<java.util.HashMap<String,Object>> dynamicProperties = new java.util.ArrayList<java.util.HashMap<String,Object>>();
			// Custom callbacks are collected before subscribed ones, so they run first, and each
			// gets an empty property map. Channels match by exact string equality only.
			synchronized (this._customOnReceivesLock)
			{
				for (String tag : fm.HashMapExtensions.getKeys(this._customOnReceives))
				{
					HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>> tagArray = this._customOnReceives.get(tag);
					for (String channel : fm.HashMapExtensions.getKeys(tagArray))
					{
						if (channel == null ? channel == message.getChannel() : channel.equals(message.getChannel()))
						{
							callbacks.add(tagArray.get(channel));
							dynamicProperties.add(new HashMap<String,Object>());
						}
					}
				}
			}
			synchronized (this._subscribedOnReceivesLock)
			{
				for (String tag : fm.HashMapExtensions.getKeys(this._subscribedOnReceives))
				{
					HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>> tagArray = this._subscribedOnReceives.get(tag);
					for (String channel : fm.HashMapExtensions.getKeys(tagArray))
					{
						if (channel == null ? channel == message.getChannel() : channel.equals(message.getChannel()))
						{
							callbacks.add(tagArray.get(channel));
							Holder<HashMap<String,Object>> propertyHolder = new Holder<HashMap<String,Object>>(null);
							boolean ok = fm.HashMapExtensions.tryGetValue(this._subscribedDynamicProperties, Client.getSubscribeKey(channel, tag), propertyHolder);
							java.util.HashMap<String,Object> channelProperties = propertyHolder.getValue();
							if (!ok)
							{
								channelProperties = new java.util.HashMap<String,Object>();
							}
							dynamicProperties.add(channelProperties);
						}
					}
				}
				// The check and the buffering happen under _subscribedOnReceivesLock. A subscribe
				// completing on another thread therefore either finds this message in the pending
				// buffer or has already registered its callback. Buffered messages are keyed by
				// channel only, whatever the tag.
				if (fm.ArrayListExtensions.getCount(callbacks) == 0)
				{
					// no callback yet; keep the message until one is registered
					Holder<ArrayList<Message>> pendingHolder = new Holder<ArrayList<Message>>(null);
					boolean ok = fm.HashMapExtensions.tryGetValue(this._pendingReceives, message.getChannel(), pendingHolder);
					java.util.ArrayList<Message> pendingMessages = pendingHolder.getValue();
					if (!ok)
					{
						pendingMessages = new java.util.ArrayList<Message>();
						fm.HashMapExtensions.getItem(this._pendingReceives).put(message.getChannel(), pendingMessages);
					}
					pendingMessages.add(message);
					return reconnectAfter;
				}
			}
			// Callbacks run after both locks are released. Each entry in callbacks was added
			// together with one entry in dynamicProperties, so both lists have the same length.
			for (int k = 0; k < fm.ArrayListExtensions.getCount(callbacks); k += 1)
			{
				java.util.HashMap<String,Object> properties = null;
				if (k < fm.ArrayListExtensions.getCount(dynamicProperties))
				{
					properties = dynamicProperties.get(k);
				}
				reconnectAfter = this.raiseSubscribeDelivery(callbacks.get(k), properties, message, reconnectAfter);
			}
			return reconnectAfter;
		}
	}
	
	/** 
	 Reconnects to the server.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 @param responseArgs
	        This contains response information.
	 */
	private Client reconnect(ConnectArgs methodArgs, ClientResponseArgs responseArgs) throws Exception
	{
		// Forced unsubscribe and unbind events are raised before the state is cleared, because
		// they enumerate the current channels and records. The reconnect cache is kept, so its
		// entries are replayed after the new handshake succeeds.
		this.raiseForcedUnsubscribes(methodArgs, responseArgs);
		this.raiseForcedUnbinds(methodArgs, responseArgs);
		synchronized (this._stateLock)
		{
			this.clearBoundRecords();
			this.clearSubscribedChannels();
			this.setIsConnected(false);
		}
		// Deactivating the queue holds new requests back until the reconnected stream is active
		// again.
		synchronized (this._queueLock)
		{
			this._queueActivated = false;
		}
		// The args are marked as a reconnect for the completion handlers, and they carry the old
		// client and session ids in the new handshake.
		methodArgs.setIsReconnect(true);
		methodArgs.setLastClientId(new NullableGuid(this.getClientId()));
		methodArgs.setLastSessionId(new NullableGuid(this.getSessionId()));
		this.connect(methodArgs);
		return this;
	}
	
	/** 
	 Removes keys from the bound records hashset.
	 
	 @param records
	        The array of records to be removed from the bound records hashset.
	 */
	private void removeBoundRecords(Record[] records)
	{
		synchronized (this._boundRecordsLock)
		{
			for (Record item : records)
			{
				fm.HashMapExtensions.remove(this._boundRecords, item.getKey());
			}
		}
	}
	
	/** 
	 An event that indicates when the Bind method is complete.
	 */
	public void removeOnBindComplete(SingleAction<fm.websync.BindCompleteArgs> value)
	{
		this._onBindComplete = Delegate.remove(this._onBindComplete, value);
	}
	
	/** 
	 An event that indicates when the Bind method is complete.
	 */
	public static void removeOnBindEnd(DoubleAction<fm.websync.Client,fm.websync.ClientBindEndArgs> value)
	{
		Client._onBindEnd = Delegate.remove(Client._onBindEnd, value);
	}
	
	/** 
	 An event that indicates when the Bind method encounters an error.
	 */
	public void removeOnBindFailure(SingleAction<fm.websync.BindFailureArgs> value)
	{
		this._onBindFailure = Delegate.remove(this._onBindFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Bind method can be modified.
	 */
	public static void removeOnBindRequest(DoubleAction<fm.websync.Client,fm.websync.ClientBindRequestArgs> value)
	{
		Client._onBindRequest = Delegate.remove(Client._onBindRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Bind method has been received.
	 */
	public static void removeOnBindResponse(DoubleAction<fm.websync.Client,fm.websync.ClientBindResponseArgs> value)
	{
		Client._onBindResponse = Delegate.remove(Client._onBindResponse, value);
	}
	
	/** 
	 An event that indicates when the Bind method completes without errors.
	 */
	public void removeOnBindSuccess(SingleAction<fm.websync.BindSuccessArgs> value)
	{
		this._onBindSuccess = Delegate.remove(this._onBindSuccess, value);
	}
	
	/** 
	 An event that indicates when the Connect method is complete.
	 */
	public void removeOnConnectComplete(SingleAction<fm.websync.ConnectCompleteArgs> value)
	{
		this._onConnectComplete = Delegate.remove(this._onConnectComplete, value);
	}
	
	/** 
	 An event that indicates when the Connect method is complete.
	 */
	public static void removeOnConnectEnd(DoubleAction<fm.websync.Client,fm.websync.ClientConnectEndArgs> value)
	{
		Client._onConnectEnd = Delegate.remove(Client._onConnectEnd, value);
	}
	
	/** 
	 An event that indicates when the Connect method encounters an error.
	 */
	public void removeOnConnectFailure(SingleAction<fm.websync.ConnectFailureArgs> value)
	{
		this._onConnectFailure = Delegate.remove(this._onConnectFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Connect method can be modified.
	 */
	public static void removeOnConnectRequest(DoubleAction<fm.websync.Client,fm.websync.ClientConnectRequestArgs> value)
	{
		Client._onConnectRequest = Delegate.remove(Client._onConnectRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Connect method has been received.
	 */
	public static void removeOnConnectResponse(DoubleAction<fm.websync.Client,fm.websync.ClientConnectResponseArgs> value)
	{
		Client._onConnectResponse = Delegate.remove(Client._onConnectResponse, value);
	}
	
	/** 
	 An event that indicates when the Connect method completes without errors.
	 */
	public void removeOnConnectSuccess(SingleAction<fm.websync.ConnectSuccessArgs> value)
	{
		this._onConnectSuccess = Delegate.remove(this._onConnectSuccess, value);
	}
	
	/** 
	 An event that indicates when the Disconnect method is complete.
	 */
	public void removeOnDisconnectComplete(SingleAction<fm.websync.DisconnectCompleteArgs> value)
	{
		this._onDisconnectComplete = Delegate.remove(this._onDisconnectComplete, value);
	}
	
	/** 
	 An event that indicates when the Disconnect method is complete.
	 */
	public static void removeOnDisconnectEnd(DoubleAction<fm.websync.Client,fm.websync.ClientDisconnectEndArgs> value)
	{
		Client._onDisconnectEnd = Delegate.remove(Client._onDisconnectEnd, value);
	}
	
	/** 
	 An event that indicates when the request message for a Disconnect method can be modified.
	 */
	public static void removeOnDisconnectRequest(DoubleAction<fm.websync.Client,fm.websync.ClientDisconnectRequestArgs> value)
	{
		Client._onDisconnectRequest = Delegate.remove(Client._onDisconnectRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Disconnect method has been received.
	 */
	public static void removeOnDisconnectResponse(DoubleAction<fm.websync.Client,fm.websync.ClientDisconnectResponseArgs> value)
	{
		Client._onDisconnectResponse = Delegate.remove(Client._onDisconnectResponse, value);
	}
	
	/** 
	 An event that indicates when a Notify method message is received.
	 */
	public void removeOnNotify(SingleAction<fm.websync.NotifyReceiveArgs> value)
	{
		this._onNotify = Delegate.remove(this._onNotify, value);
	}
	
	/** 
	 An event that indicates when the Notify method is complete.
	 */
	public void removeOnNotifyComplete(SingleAction<fm.websync.NotifyCompleteArgs> value)
	{
		this._onNotifyComplete = Delegate.remove(this._onNotifyComplete, value);
	}
	
	/** 
	 An event that indicates when the Notify method is complete.
	 */
	public static void removeOnNotifyEnd(DoubleAction<fm.websync.Client,fm.websync.ClientNotifyEndArgs> value)
	{
		Client._onNotifyEnd = Delegate.remove(Client._onNotifyEnd, value);
	}
	
	/** 
	 An event that indicates when the Notify method encounters an error.
	 */
	public void removeOnNotifyFailure(SingleAction<fm.websync.NotifyFailureArgs> value)
	{
		this._onNotifyFailure = Delegate.remove(this._onNotifyFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Notify method can be modified.
	 */
	public static void removeOnNotifyRequest(DoubleAction<fm.websync.Client,fm.websync.ClientNotifyRequestArgs> value)
	{
		Client._onNotifyRequest = Delegate.remove(Client._onNotifyRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Notify method has been received.
	 */
	public static void removeOnNotifyResponse(DoubleAction<fm.websync.Client,fm.websync.ClientNotifyResponseArgs> value)
	{
		Client._onNotifyResponse = Delegate.remove(Client._onNotifyResponse, value);
	}
	
	/** 
	 An event that indicates when the Notify method completes without errors.
	 */
	public void removeOnNotifySuccess(SingleAction<fm.websync.NotifySuccessArgs> value)
	{
		this._onNotifySuccess = Delegate.remove(this._onNotifySuccess, value);
	}
	
	/** 
	 An event that indicates when the Publish method is complete.
	 */
	public void removeOnPublishComplete(SingleAction<fm.websync.PublishCompleteArgs> value)
	{
		this._onPublishComplete = Delegate.remove(this._onPublishComplete, value);
	}
	
	/** 
	 An event that indicates when the Publish method is complete.
	 */
	public static void removeOnPublishEnd(DoubleAction<fm.websync.Client,fm.websync.ClientPublishEndArgs> value)
	{
		Client._onPublishEnd = Delegate.remove(Client._onPublishEnd, value);
	}
	
	/** 
	 An event that indicates when the Publish method encounters an error.
	 */
	public void removeOnPublishFailure(SingleAction<fm.websync.PublishFailureArgs> value)
	{
		this._onPublishFailure = Delegate.remove(this._onPublishFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Publish method can be modified.
	 */
	public static void removeOnPublishRequest(DoubleAction<fm.websync.Client,fm.websync.ClientPublishRequestArgs> value)
	{
		Client._onPublishRequest = Delegate.remove(Client._onPublishRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Publish method has been received.
	 */
	public static void removeOnPublishResponse(DoubleAction<fm.websync.Client,fm.websync.ClientPublishResponseArgs> value)
	{
		Client._onPublishResponse = Delegate.remove(Client._onPublishResponse, value);
	}
	
	/** 
	 An event that indicates when the Publish method completes without errors.
	 */
	public void removeOnPublishSuccess(SingleAction<fm.websync.PublishSuccessArgs> value)
	{
		this._onPublishSuccess = Delegate.remove(this._onPublishSuccess, value);
	}
	
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has bound records to the client.
	 */
	public void removeOnServerBind(SingleAction<fm.websync.ServerBindArgs> value)
	{
		this._onServerBind = Delegate.remove(this._onServerBind, value);
	}
	
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has attempted to subscribe the client to a broadcast channel.
	 */
	public void removeOnServerSubscribe(SingleFunction<fm.websync.ServerSubscribeArgs,SingleAction<fm.websync.SubscribeReceiveArgs>> value)
	{
		this._onServerSubscribe = Delegate.remove(this._onServerSubscribe, value);
	}
	
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has unbound records from the client.
	 */
	public void removeOnServerUnbind(SingleAction<fm.websync.ServerUnbindArgs> value)
	{
		this._onServerUnbind = Delegate.remove(this._onServerUnbind, value);
	}
	
	/** 
	 An event that the client can subscribe to in order to know when the server
	 has attempted to unsubscribe the client from a broadcast channel.
	 */
	public void removeOnServerUnsubscribe(SingleAction<fm.websync.ServerUnsubscribeArgs> value)
	{
		this._onServerUnsubscribe = Delegate.remove(this._onServerUnsubscribe, value);
	}
	
	/** 
	 An event that indicates when the Service method is complete.
	 */
	public void removeOnServiceComplete(SingleAction<fm.websync.ServiceCompleteArgs> value)
	{
		this._onServiceComplete = Delegate.remove(this._onServiceComplete, value);
	}
	
	/** 
	 An event that indicates when the Service method is complete.
	 */
	public static void removeOnServiceEnd(DoubleAction<fm.websync.Client,fm.websync.ClientServiceEndArgs> value)
	{
		Client._onServiceEnd = Delegate.remove(Client._onServiceEnd, value);
	}
	
	/** 
	 An event that indicates when the Service method encounters an error.
	 */
	public void removeOnServiceFailure(SingleAction<fm.websync.ServiceFailureArgs> value)
	{
		this._onServiceFailure = Delegate.remove(this._onServiceFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Service method can be modified.
	 */
	public static void removeOnServiceRequest(DoubleAction<fm.websync.Client,fm.websync.ClientServiceRequestArgs> value)
	{
		Client._onServiceRequest = Delegate.remove(Client._onServiceRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Service method has been received.
	 */
	public static void removeOnServiceResponse(DoubleAction<fm.websync.Client,fm.websync.ClientServiceResponseArgs> value)
	{
		Client._onServiceResponse = Delegate.remove(Client._onServiceResponse, value);
	}
	
	/** 
	 An event that indicates when the Service method completes without errors.
	 */
	public void removeOnServiceSuccess(SingleAction<fm.websync.ServiceSuccessArgs> value)
	{
		this._onServiceSuccess = Delegate.remove(this._onServiceSuccess, value);
	}
	
	/** 
	 An event that indicates when the client's Connect method encounters an
	 error later on.
	 */
	public void removeOnStreamFailure(SingleAction<fm.websync.StreamFailureArgs> value)
	{
		this._onStreamFailure = Delegate.remove(this._onStreamFailure, value);
	}
	
	/** 
	 An event that indicates when the Subscribe method is complete.
	 */
	public void removeOnSubscribeComplete(SingleAction<fm.websync.SubscribeCompleteArgs> value)
	{
		this._onSubscribeComplete = Delegate.remove(this._onSubscribeComplete, value);
	}
	
	/** 
	 An event that indicates when the Subscribe method is complete.
	 */
	public static void removeOnSubscribeEnd(DoubleAction<fm.websync.Client,fm.websync.ClientSubscribeEndArgs> value)
	{
		Client._onSubscribeEnd = Delegate.remove(Client._onSubscribeEnd, value);
	}
	
	/** 
	 An event that indicates when the Subscribe method encounters an error.
	 */
	public void removeOnSubscribeFailure(SingleAction<fm.websync.SubscribeFailureArgs> value)
	{
		this._onSubscribeFailure = Delegate.remove(this._onSubscribeFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for a Subscribe method can be modified.
	 */
	public static void removeOnSubscribeRequest(DoubleAction<fm.websync.Client,fm.websync.ClientSubscribeRequestArgs> value)
	{
		Client._onSubscribeRequest = Delegate.remove(Client._onSubscribeRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from a Subscribe method has been received.
	 */
	public static void removeOnSubscribeResponse(DoubleAction<fm.websync.Client,fm.websync.ClientSubscribeResponseArgs> value)
	{
		Client._onSubscribeResponse = Delegate.remove(Client._onSubscribeResponse, value);
	}
	
	/** 
	 An event that indicates when the Subscribe method completes without errors.
	 */
	public void removeOnSubscribeSuccess(SingleAction<fm.websync.SubscribeSuccessArgs> value)
	{
		this._onSubscribeSuccess = Delegate.remove(this._onSubscribeSuccess, value);
	}
	
	/** 
	 An event that indicates when the Unbind method is complete.
	 */
	public void removeOnUnbindComplete(SingleAction<fm.websync.UnbindCompleteArgs> value)
	{
		this._onUnbindComplete = Delegate.remove(this._onUnbindComplete, value);
	}
	
	/** 
	 An event that indicates when the Unbind method is complete.
	 */
	public static void removeOnUnbindEnd(DoubleAction<fm.websync.Client,fm.websync.ClientUnbindEndArgs> value)
	{
		Client._onUnbindEnd = Delegate.remove(Client._onUnbindEnd, value);
	}
	
	/** 
	 An event that indicates when the Unbind method encounters an error.
	 */
	public void removeOnUnbindFailure(SingleAction<fm.websync.UnbindFailureArgs> value)
	{
		this._onUnbindFailure = Delegate.remove(this._onUnbindFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for an Unbind method can be modified.
	 */
	public static void removeOnUnbindRequest(DoubleAction<fm.websync.Client,fm.websync.ClientUnbindRequestArgs> value)
	{
		Client._onUnbindRequest = Delegate.remove(Client._onUnbindRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from an Unbind method has been received.
	 */
	public static void removeOnUnbindResponse(DoubleAction<fm.websync.Client,fm.websync.ClientUnbindResponseArgs> value)
	{
		Client._onUnbindResponse = Delegate.remove(Client._onUnbindResponse, value);
	}
	
	/** 
	 An event that indicates when the Unbind method completes without errors.
	 */
	public void removeOnUnbindSuccess(SingleAction<fm.websync.UnbindSuccessArgs> value)
	{
		this._onUnbindSuccess = Delegate.remove(this._onUnbindSuccess, value);
	}
	
	/** 
	 An event that indicates when the Unsubscribe method is complete.
	 */
	public void removeOnUnsubscribeComplete(SingleAction<fm.websync.UnsubscribeCompleteArgs> value)
	{
		this._onUnsubscribeComplete = Delegate.remove(this._onUnsubscribeComplete, value);
	}
	
	/** 
	 An event that indicates when the Unsubscribe method is complete.
	 */
	public static void removeOnUnsubscribeEnd(DoubleAction<fm.websync.Client,fm.websync.ClientUnsubscribeEndArgs> value)
	{
		Client._onUnsubscribeEnd = Delegate.remove(Client._onUnsubscribeEnd, value);
	}
	
	/** 
	 An event that indicates when the Unsubscribe method encounters an error.
	 */
	public void removeOnUnsubscribeFailure(SingleAction<fm.websync.UnsubscribeFailureArgs> value)
	{
		this._onUnsubscribeFailure = Delegate.remove(this._onUnsubscribeFailure, value);
	}
	
	/** 
	 An event that indicates when the request message for an Unsubscribe method can be modified.
	 */
	public static void removeOnUnsubscribeRequest(DoubleAction<fm.websync.Client,fm.websync.ClientUnsubscribeRequestArgs> value)
	{
		Client._onUnsubscribeRequest = Delegate.remove(Client._onUnsubscribeRequest, value);
	}
	
	/** 
	 An event that indicates when the response message from an Unsubscribe method has been received.
	 */
	public static void removeOnUnsubscribeResponse(DoubleAction<fm.websync.Client,fm.websync.ClientUnsubscribeResponseArgs> value)
	{
		Client._onUnsubscribeResponse = Delegate.remove(Client._onUnsubscribeResponse, value);
	}
	
	/** 
	 An event that indicates when the Unsubscribe method completes without
	 errors.
	 */
	public void removeOnUnsubscribeSuccess(SingleAction<fm.websync.UnsubscribeSuccessArgs> value)
	{
		this._onUnsubscribeSuccess = Delegate.remove(this._onUnsubscribeSuccess, value);
	}
	
	/** 
	 Removes broadcast channels from the collection of channels that the
	 client is subscribed to.
	 
	 @param tag
	        The tag the channels are subscribed with.
	 @param channels
	        The broadcast channels to be removed from the collection.
	 */
	private void removeSubscribedChannels(String tag, String[] channels)
	{
		synchronized (this._subscribedChannelsLock)
		{
			Holder<ArrayList<String>> holder = new Holder<ArrayList<String>>(null);
			boolean ok = fm.HashMapExtensions.tryGetValue(this._subscribedChannels, tag, holder);
			ArrayList<String> tagArray = holder.getValue();
			if (ok)
			{
				for (String channel : channels)
				{
					tagArray.remove(channel);
				}
				// A tag with no channels left is removed entirely.
				if (fm.ArrayListExtensions.getCount(tagArray) == 0)
				{
					fm.HashMapExtensions.remove(this._subscribedChannels, tag);
				}
			}
		}
	}
	
	/** 
	 Removes a hashset of subscribed onReceive handlers from the collection of
	 subscribed onReceive handlers.
	 
	 @param tag
	        The tag the channels are subscribed with.
	 @param channels
	        The broadcast channels to be removed from the collection.
	 */
	private void removeSubscribedOnReceive(String tag, String[] channels)
	{
		synchronized (this._subscribedOnReceivesLock)
		{
			Holder<HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>> holder = new Holder<HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>>(null);
			boolean ok = fm.HashMapExtensions.tryGetValue(this._subscribedOnReceives, tag, holder);
			java.util.HashMap<String,fm.SingleAction<fm.websync.SubscribeReceiveArgs>> tagArray = holder.getValue();
			if (ok)
			{
				for (String channel : channels)
				{
					fm.HashMapExtensions.remove(tagArray, channel);
					fm.HashMapExtensions.remove(this._subscribedDynamicProperties, Client.getSubscribeKey(channel, tag));
				}
				// A tag with no callbacks left is removed, along with the dynamic properties of
				// the removed channels.
				if (fm.HashMapExtensions.getCount(tagArray) == 0)
				{
					fm.HashMapExtensions.remove(this._subscribedOnReceives, tag);
				}
			}
		}
	}
	
	/** 
	 Gets an open stream request after some messages have been received.
	 
	 @param methodArgs
	        This contains the connect request arguments.
	 @param receivedMessages
	        Specifies whether messages have been received or not.
	 @param reconnectAfter
	        Indicates how much time the server has advised should be waited
	        between calls to subscriber callbacks.
	 */
	private void restream(ConnectArgs methodArgs, boolean receivedMessages, int reconnectAfter) throws Exception
	{
		// The wait never drops below the server's last advised interval: a handler value of 100
		// with an interval of 250 becomes 250. Only Low concurrency mode defers. In other modes
		// the next stream request goes out at once, whatever the interval.
		if (reconnectAfter < this._lastInterval)
		{
			reconnectAfter = this._lastInterval;
		}
		ConcurrencyMode mode = super.getConcurrencyMode();
		if ((mode == null ? mode == fm.websync.ConcurrencyMode.Low : mode.equals(fm.websync.ConcurrencyMode.Low)) && reconnectAfter > 0)
		{
			Client scope = this;
			DeferredStreamState state = new DeferredStreamState();
			state.setConnectArgs(methodArgs);
			state.setReceivedMessages(receivedMessages);
			Deferrer.defer(new SingleAction<Object>()
			{
				public void invoke(Object arg)
				{
					try
					{
						scope.streamDeferred(arg);
					}
					catch (Exception ex)
					{
					}
				}
			}
			, reconnectAfter, state);
		}
		else
		{
			this.stream(methodArgs, receivedMessages);
		}
	}
	
	/** 
	 Retries a connection.
	 
	 @param methodArgs
	        This contains the connect request arguments.
	 @param timeout
	        Specifies the backoff timeout used for this retry.
	 */
	private void retryConnect(ConnectArgs methodArgs, int timeout) throws Exception
	{
		// The index and last timeout are recorded only when the retry actually starts, so for a
		// deferred retry they change after the wait, not when it is scheduled.
		this._lastBackoffIndex += 1;
		this._lastBackoffTimeout = timeout;
		methodArgs.setIsRetry(true);
		this.connect(methodArgs);
	}
	
	/** 
	 Retries a connection after a deferral.
	 
	 @param state
	        This stores the state information to be passed to the call.
	 */
	private void retryConnectDeferred(Object state) throws Exception
	{
		DeferredRetryConnectState retryConnectState = (fm.websync.DeferredRetryConnectState)state;
		this.retryConnect(retryConnectState.getConnectArgs(), retryConnectState.getBackoffTimeout());
	}
	
	/** 
	 Sends a single message to the server.
	 
	 @param clientRequest
	        The request to send.
	 @param requestUrl
	        The URL to send the request to.
	 @param synchronous
	        Specifies whether the request should be synchronous or not.
	 @param requestTimeout
	        Specifies when the request should timeout.
	 */
	private void send(ClientRequest clientRequest, String requestUrl, boolean synchronous, int requestTimeout) throws Exception
	{
		this.sendMany(new ClientRequest[] {clientRequest}, requestUrl, synchronous, requestTimeout);
	}
	
	/** 
	 Performs callback processing for a client send action.
	 
	 @param messageResponseArgs
	        Specifies the response arguments.
	 */
	private void sendCallback(MessageResponseArgs messageResponseArgs) throws Exception
	{
		// The send state travels with the request under _stateKey.
		ClientSendState sendState = (fm.websync.ClientSendState)messageResponseArgs.getRequestArgs().getDynamicValue(Client._stateKey);
		if (messageResponseArgs.getException() != null)
		{
			this.raiseSendException(sendState, messageResponseArgs.getException());
		}
		else
		{
			if (messageResponseArgs.getMessages() == null || fm.ArrayExtensions.getLength(messageResponseArgs.getMessages()) == 0)
			{
				this.raiseSendException(sendState, new Exception("Invalid response received from server."));
			}
			else
			{
				java.util.ArrayList<Message> streamMessages = new java.util.ArrayList<Message>();
				for (Message message : messageResponseArgs.getMessages())
				{
					fm.websync.Advice advice = message.getAdvice();
					if (advice != null)
					{
						this.processAdvice(advice);
						fm.websync.ConnectionType connectionType = this._connectionType;
						if (connectionType == fm.websync.ConnectionType.WebSocket)
						{
							if (advice.getWebSocket() != null)
							{
								this.processAdvice(advice.getWebSocket());
							}
						}
						else if (connectionType == fm.websync.ConnectionType.LongPolling)
						{
							if (advice.getLongPolling() != null)
							{
								this.processAdvice(advice.getLongPolling());
							}
						}
						else if (connectionType == fm.websync.ConnectionType.CallbackPolling)
						{
							if (advice.getCallbackPolling() != null)
							{
								this.processAdvice(advice.getCallbackPolling());
							}
						}
					}
					String bayeuxChannel = message.getBayeuxChannel();
					// In a stream reply, every message except the /meta/connect message itself is
					// data for receivers. These messages are collected and handed to the stream
					// request's callback as one Responses array rather than matched by id.
					if (sendState.getIsStream() && (bayeuxChannel == null ? bayeuxChannel != "/meta/connect" : !bayeuxChannel.equals("/meta/connect")))
					{
						streamMessages.add(message);
					}
					else
					{
						// A reply without an id, or with an id that matches no request in this
						// batch, fails the requests in the batch with that reply's error.
						// Processing of the remaining messages then stops.
						if (fm.StringExtensions.isNullOrEmpty(message.getId()))
						{
							this.raiseSendException(sendState, new Exception(message.getError()));
							return;
						}
						Holder<ClientRequest> holder = new Holder<ClientRequest>(null);
						boolean ok = fm.HashMapExtensions.tryGetValue(sendState.getRequestMapping(), message.getId(), holder);
						ClientRequest clientRequest = holder.getValue();
						if (!ok)
						{
							this.raiseSendException(sendState, new Exception(message.getError()));
							return;
						}
						ClientResponseArgs responseArgs = new ClientResponseArgs();
						responseArgs.setDynamicProperties(clientRequest.getDynamicProperties());
						responseArgs.setResponse(message);
						Exception exception = null;
						if (!message.getSuccessful())
						{
							exception = new Exception(message.getError());
						}
						responseArgs.setException(exception);
						clientRequest.getCallback().invoke(responseArgs);
					}
				}
				if (fm.ArrayListExtensions.getCount(streamMessages) > 0)
				{
					ClientResponseArgs responseArgs = new ClientResponseArgs();
					// Stream sends always hold exactly one request, so index 0 is that request.
					responseArgs.setDynamicProperties(sendState.getRequests()[0].getDynamicProperties());
					responseArgs.setResponses(streamMessages.toArray(new Message[0]));
					sendState.getRequests()[0].getCallback().invoke(responseArgs);
				}
				// Server actions carried on replies are applied only after every request callback
				// has run. They use the last known interval, and the interval they return is not
				// kept.
				for (Message message : messageResponseArgs.getMessages())
				{
					Message[] serverActions = message.getServerActions();
					if (serverActions != null)
					{
						for (Message serverMessage : serverActions)
						{
							this.processServerAction(serverMessage, this._lastInterval);
						}
					}
				}
			}
		}
	}
	
	/** 
	 Sends one or more messages to the server.
	 
	 @param clientRequests
	        Specifies the requests to send to the server.
	 @param synchronous
	        Specifies whether the request should be synchronous or not.
	 */
	private void sendMany(ClientRequest[] clientRequests, String requestUrl, boolean synchronous, int requestTimeout) throws Exception
	{
		Client scope = this;
		boolean isStream = false;
		// Only a lone /meta/connect request counts as a stream. It uses the stream transfer and
		// the longer stream timeout, and sendCallback hands its data messages back as Responses. A
		// batch that holds /meta/connect alongside other requests is sent as an ordinary request.
		if (fm.ArrayExtensions.getLength(clientRequests) == 1)
		{
			String bayeuxChannel = clientRequests[0].getMessage().getBayeuxChannel();
			isStream = bayeuxChannel == null ? false : bayeuxChannel.equals("/meta/connect");
		}
		HashMap<String,ClientRequest> requestMapping = new HashMap<String,ClientRequest>();
		java.util.ArrayList<Message> messages = new java.util.ArrayList<Message>();
		for (ClientRequest clientRequest : clientRequests)
		{
			Guid clientId = this.getClientId();
			Guid empty = fm.Guid.empty;
			// Messages other than handshakes carry the current client and session ids, unless the
			// client id equals Guid.empty.
			if (!(clientId == null ? clientId == empty : clientId.equals(empty)) && !clientRequest.getMessage().isConnect())
			{
				clientRequest.getMessage().setClientId(new NullableGuid(this.getClientId()));
				clientRequest.getMessage().setSessionId(new NullableGuid(this.getSessionId()));
			}
			if (super.getDisableBinary())
			{
				clientRequest.getMessage().setDisableBinary(new NullableBoolean(super.getDisableBinary()));
			}
			// Ids come from one per-client counter under _counterLock, so every message id is
			// unique within this client. sendCallback relies on this to map each reply back to its
			// request through requestMapping.
			synchronized (this._counterLock)
			{
				this._counter += 1;
				clientRequest.getMessage().setId(fm.IntegerExtensions.toString(this._counter));
			}
			messages.add(clientRequest.getMessage());
			fm.HashMapExtensions.getItem(requestMapping).put(clientRequest.getMessage().getId(), clientRequest);
		}
		String frameUrl = this.processRequestUrl(requestUrl);
		requestUrl = this.processRequestUrl(requestUrl);
		// A stream request waits for the request timeout plus the server timeout, so the wait
		// covers the time the server may hold the request open. For example, 15000 + 25000 = 40000
		// ms. Other requests use their own timeout, or the client default when it is 0.
		if (isStream)
		{
			requestTimeout = this.getStreamRequestTimeout();
		}
		else if (requestTimeout == 0)
		{
			requestTimeout = super.getRequestTimeout();
		}
		MessageTransfer transfer = null;
		if (isStream)
		{
			transfer = this._streamRequestTransfer;
		}
		else
		{
			transfer = this._requestTransfer;
		}
		MessageRequestArgs messageRequestArgs = new MessageRequestArgs(super.createHeaders());
		messageRequestArgs.setMessages(messages.toArray(new Message[0]));
		messageRequestArgs.setOnRequestCreated(new SingleAction<MessageRequestCreatedArgs>()
		{
			public void invoke(MessageRequestCreatedArgs args)
			{
				try
				{
					scope.internalOnRequestCreated(args);
				}
				catch (Exception ex)
				{
				}
			}
		}
		);
		messageRequestArgs.setOnResponseReceived(new SingleAction<MessageResponseReceivedArgs>()
		{
			public void invoke(MessageResponseReceivedArgs args)
			{
				try
				{
					scope.internalOnResponseReceived(args);
				}
				catch (Exception ex)
				{
				}
			}
		}
		);
		messageRequestArgs.setOnHttpRequestCreated(new SingleAction<HttpRequestCreatedArgs>()
		{
			public void invoke(HttpRequestCreatedArgs args)
			{
				try
				{
					scope.internalOnHttpRequestCreated(args);
				}
				catch (Exception ex)
				{
				}
			}
		}
		);
		messageRequestArgs.setOnHttpResponseReceived(new SingleAction<HttpResponseReceivedArgs>()
		{
			public void invoke(HttpResponseReceivedArgs args)
			{
				try
				{
					scope.internalOnHttpResponseReceived(args);
				}
				catch (Exception ex)
				{
				}
			}
		}
		);
		messageRequestArgs.setSender(this);
		messageRequestArgs.setTimeout(requestTimeout);
		messageRequestArgs.setUrl(requestUrl);
		messageRequestArgs.setDynamicValue("frameUrl", frameUrl);
		ClientSendState sendState = new ClientSendState();
		sendState.setRequests(clientRequests);
		sendState.setRequestMapping(requestMapping);
		sendState.setIsStream(isStream);
		messageRequestArgs.setDynamicValue(Client._stateKey, sendState);
		// A synchronous send runs sendCallback, and so the request callbacks, on the calling
		// thread before sendMany returns.
		if (synchronous)
		{
			MessageResponseArgs messageResponseArgs = transfer.send(messageRequestArgs);
			this.sendCallback(messageResponseArgs);
		}
		else
		{
			transfer.sendAsync(messageRequestArgs, new SingleAction<MessageResponseArgs>()
			{
				public void invoke(MessageResponseArgs args)
				{
					try
					{
						scope.sendCallback(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
		}
	}
	
	/** 
	 Contacts a service on the server side and indicates to Bayeaux servers
	 that the client is willing to receive messages from the service if the
	 service responds with any.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	public Client service(ServiceArgs methodArgs) throws Exception
	{
		// Service requires only a channel; dataJson may be empty.
		if (fm.StringExtensions.isNullOrEmpty(methodArgs.getChannel()))
		{
			throw new Exception("channel cannot be null.");
		}
		this.performService(methodArgs);
		return this;
	}
	
	/** 
	 This is the client identifier associated with this client after it has
	 successfully connected to the server using the Connect method.
	 */
	private void setClientId(Guid value)
	{
		this._clientId = value;
	}
	
	/** 
	 Sets the onReceive method that should get executed when receiving custom
	 responses from the server for the specified broadcast channel.
	 
	 @param channel
	        The broadcast channel to associate the callback with.
	 @param onReceive
	        The onReceive method to set.
	 */
	public void setCustomOnReceive(String channel, SingleAction<fm.websync.SubscribeReceiveArgs> onReceive) throws Exception
	{
		this.setCustomOnReceiveWithTag(channel, fm.StringExtensions.empty, onReceive);
	}
	
	/** 
	 Sets the onReceive method that should get executed when receiving custom
	 responses from the server for the specified broadcast channel.
	 
	 @param channel
	        The broadcast channel to associate the callback with.
	 @param tag
	        The tag to associate with the receive callback.
	 @param onReceive
	        The receive callback to associate.
	 */
	public void setCustomOnReceiveWithTag(String channel, String tag, SingleAction<fm.websync.SubscribeReceiveArgs> onReceive) throws Exception
	{
		if (channel == null)
		{
			throw new Exception("channel cannot be null.");
		}
		if (onReceive == null)
		{
			throw new Exception("onReceive cannot be null.");
		}
		if (tag == null)
		{
			tag = fm.StringExtensions.empty;
		}
		synchronized (this._customOnReceivesLock)
		{
			Holder<HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>> holder = new Holder<HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>>(null);
			boolean ok = fm.HashMapExtensions.tryGetValue(this._customOnReceives, tag, holder);
			HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>> tagArray = holder.getValue();
			if (!ok)
			{
				tagArray = new HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>();
				fm.HashMapExtensions.getItem(this._customOnReceives).put(tag, tagArray);
			}
			fm.HashMapExtensions.getItem(tagArray).put(channel, onReceive);
		}
		// Setting a custom callback flushes messages that were buffered for this channel while no
		// callback existed.
		this.processPendingReceives(new String[] {channel}, this._lastInterval);
	}
	
	/** 
	 Indicates whether WebSockets should be disabled or not.
	 */
	public void setDisableWebSockets(boolean value)
	{
		this._disableWebSockets = value;
	}
	
	/** 
	 This uniquely identifies this client.
	 */
	private void setInstanceId(Guid value)
	{
		this._instanceId = value;
	}
	
	/** 
	 Indicates whether the client is currently connected to the server or not.
	 */
	private void setIsConnected(boolean value)
	{
		this._isConnected = value;
	}
	
	/** 
	 Indicates whether the client is in the process of connecting to the server.
	 */
	private void setIsConnecting(boolean value)
	{
		this._isConnecting = value;
	}
	
	/** 
	 Indicates whether the client is in the process of disconnecting from the server.
	 */
	private void setIsDisconnecting(boolean value)
	{
		this._isDisconnecting = value;
	}
	
	/** 
	 This stores the original server timeout from the server.
	 */
	private void setServerTimeout(int value)
	{
		this._serverTimeout = value;
	}
	
	/** 
	 This is the session identifier associated with this client after it has
	 successfully connected to the server using the Connect method.
	 */
	private void setSessionId(Guid value)
	{
		this._sessionId = value;
	}
	
	/** 
	 This is the base URL for streaming communication.
	 */
	public void setStreamRequestUrl(String value)
	{
		this._streamRequestUrl = value;
	}
	
	/** 
	 Indicates the default for whether requests should be synchronous or not.
	 */
	public void setSynchronous(NullableBoolean value)
	{
		this._synchronous = value;
	}
	
	/** 
	 This is the token appended to all request URLs sent to the server.
	 */
	public void setToken(String value)
	{
		this._token = value;
	}
	
	/** 
	 Starts a batch of requests to be sent in one round-trip to the server.
	 
	 @see fm.websync.Client#endBatch()
	 */
	public Client startBatch()
	{
		synchronized (this._batchCounterLock)
		{
			// Requests queued while the counter is above zero stay in the queue until the matching
			// endBatch.
			this._batchCounter += 1;
			return this;
		}
	}
	
	/** 
	 Sends a stream (connect) request to the server.
	 
	 @param methodArgs
	        This contains the connect request arguments.
	 @param acknowledged
	        Specifies whether messages have been received since the last request.
	 */
	private void stream(ConnectArgs methodArgs, boolean acknowledged) throws Exception
	{
		Client scope = this;
		ClientRequest clientRequest = new ClientRequest();
		Message message = new Message("/meta/connect");
		message.setConnectionType(new NullableConnectionType(this._connectionType));
		// Acknowledged is true only when the previous stream reply carried data that was
		// delivered.
		message.setAcknowledgement(new NullableBoolean(acknowledged));
		clientRequest.setMessage(message);
		clientRequest.setCallback(new SingleAction<ClientResponseArgs>()
		{
			public void invoke(ClientResponseArgs args)
			{
				try
				{
					scope.streamCallback(args);
				}
				catch (Exception ex)
				{
				}
			}
		}
		);
		// The connect args travel with the stream request so streamCallback can restream or
		// reconnect with them.
		clientRequest.setDynamicValue(Client._argsKey, methodArgs);
		this.send(clientRequest, this.getStreamRequestUrl(), false, 0);
	}
	
	/** 
	 Performs callback processing for a specified streaming event.
	 
	 @param responseArgs
	        Specifies the response arguments.
	 */
	private void streamCallback(ClientResponseArgs responseArgs) throws Exception
	{
		ConnectArgs methodArgs = (ConnectArgs)responseArgs.getDynamicValue(Client._argsKey);
		// Stream replies are dropped, and no new stream request is issued, in three cases: the
		// client is not connected, a handshake is in progress, or a disconnect has started. This
		// is what ends the stream loop.
		if (!this.getIsConnected() || this.getIsConnecting() || this.getIsDisconnecting())
		{
			return;
		}
		if (responseArgs.getException() != null)
		{
			// When responses come with the failure and the last reconnect advice is Retry, only
			// the stream is reopened. Otherwise OnStreamFailure handlers run and a full reconnect
			// follows.
			if (responseArgs.getResponses() != null)
			{
				fm.websync.Reconnect advice = this._lastReconnect.getValue();
				if (this._lastReconnect.getHasValue() && (advice == null ? advice == fm.websync.Reconnect.Retry : advice.equals(fm.websync.Reconnect.Retry)))
				{
					this.restream(methodArgs, false, this._lastInterval);
				}
				else
				{
					ConnectArgs newArgs = this.raiseStreamFailure(methodArgs, responseArgs);
					if (newArgs == null)
					{
						newArgs = methodArgs;
					}
					this.reconnect(newArgs, responseArgs);
				}
			}
			else
			{
				// With no responses, for example after a transport error or a WebSocket stream
				// error, the client always raises OnStreamFailure and reconnects. A handler may
				// supply new connect args; null falls back to the current ones.
				ConnectArgs newArgs = this.raiseStreamFailure(methodArgs, responseArgs);
				if (newArgs == null)
				{
					newArgs = methodArgs;
				}
				this.reconnect(newArgs, responseArgs);
			}
		}
		else
		{
			String bayeuxChannel = responseArgs.getResponses()[0].getBayeuxChannel();
			// A reply holding only the /meta/connect message carries no data, so the stream is
			// reopened with acknowledged false. Otherwise each message is delivered and the next
			// stream request is sent with acknowledged true.
			if (fm.ArrayExtensions.getLength(responseArgs.getResponses()) == 1 && (bayeuxChannel == null ? bayeuxChannel == "/meta/connect" : bayeuxChannel.equals("/meta/connect")))
			{
				this.restream(methodArgs, false, this._lastInterval);
			}
			else
			{
				int reconnectAfter = this._lastInterval;
				String threadId = this.getThreadId();
				// The whole delivery loop counts as a callback on this thread. Subscribe or bind
				// calls made from inside a receive handler therefore see inCallback() true and
				// default to no auto-resubscribe or auto-rebind. The count covers the loop, so
				// deliveries themselves use raiseActionManual with force set.
				this.preRaise(threadId);
				try
				{
					Message[] receiveMessages = responseArgs.getResponses();
					for (Message message : receiveMessages)
					{
						// reconnectAfter is passed through every message, so each handler can
						// change the wait before the next stream request. The final value goes to
						// restream. With interval 0, a handler that sets 500 makes restream defer
						// the next stream by 500 ms in Low concurrency mode. A message that cannot
						// be delivered goes to the unhandled-exception event, and the stream goes on.
						try
						{
							reconnectAfter = receiveMessage(message, reconnectAfter);
						}
						catch (Exception ex)
						{
							if (!super.raiseUnhandledException(ex))
							{
								fm.AsyncException.asyncThrow(ex, "Client -> Stream");
							}
						}
					}
				}
				finally
				{
					this.postRaise(threadId);
				}
				this.restream(methodArgs, true, reconnectAfter);
			}
		}
	}
	
	/** 
	 Sends a deferred stream request.
	 
	 @param state
	        This stores the deferred stream state.
	 */
	private void streamDeferred(Object state) throws Exception
	{
		// Resumes a stream that restream deferred, with the same args and acknowledgement flag.
		DeferredStreamState deferredState = (fm.websync.DeferredStreamState)state;
		this.stream(deferredState.getConnectArgs(), deferredState.getReceivedMessages());
	}
	
	/** 
	 Subscribes the client to receive messages on one or more broadcast channels.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	public Client subscribe(SubscribeArgs methodArgs) throws Exception
	{
		// channels must be non-empty and onReceive set. A null tag becomes the empty tag, so later
		// lookups by tag find it.
		if (methodArgs.getChannels() == null || fm.ArrayExtensions.getLength(methodArgs.getChannels()) == 0)
		{
			throw new Exception("channels cannot be null.");
		}
		if (methodArgs.getOnReceive() == null)
		{
			throw new Exception("onReceive cannot be null.");
		}
		if (methodArgs.getTag() == null)
		{
			methodArgs.setTag(fm.StringExtensions.empty);
		}
		this.performSubscribe(methodArgs);
		return this;
	}
	
	/** 
	 Configures the client for WebSocket.
	 
	 @return Returns true if WebSockets is available for use and configured
	         successfully; otherwise, false is returned.
	 */
	private boolean tryWebSocket() throws Exception
	{
		try
		{
			// The WebSocket opens against the processed stream URL. Returning true means only that
			// open() started without throwing. The outcome arrives later through the open
			// callbacks, and activateStream runs only on success.
			WebSocketMessageTransfer webSocketTransfer = fm.websync.MessageTransferFactory.getWebSocketMessageTransfer(this.processRequestUrl(this.getStreamRequestUrl()));
			webSocketTransfer.setHandshakeTimeout(super.getRequestTimeout());
			webSocketTransfer.setStreamTimeout(this.getStreamRequestTimeout());
			Client scope = this;
			webSocketTransfer.setOnRequestCreated(new SingleAction<HttpRequestCreatedArgs>()
			{
				public void invoke(HttpRequestCreatedArgs args)
				{
					try
					{
						scope.internalOnHttpRequestCreated(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			webSocketTransfer.setOnResponseReceived(new SingleAction<HttpResponseReceivedArgs>()
			{
				public void invoke(HttpResponseReceivedArgs args)
				{
					try
					{
						scope.internalOnHttpResponseReceived(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			webSocketTransfer.setOnOpenSuccess(new SingleAction<WebSocketOpenSuccessArgs>()
			{
				public void invoke(WebSocketOpenSuccessArgs args)
				{
					try
					{
						scope.webSocketOpenSuccess(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			webSocketTransfer.setOnOpenFailure(new SingleAction<WebSocketOpenFailureArgs>()
			{
				public void invoke(WebSocketOpenFailureArgs args)
				{
					try
					{
						scope.webSocketOpenFailure(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			webSocketTransfer.setOnStreamFailure(new SingleAction<WebSocketStreamFailureArgs>()
			{
				public void invoke(WebSocketStreamFailureArgs args)
				{
					try
					{
						scope.webSocketStreamFailure(args);
					}
					catch (Exception ex)
					{
					}
				}
			}
			);
			webSocketTransfer.setSender(this);
			// The connection type and transfer are set before open(), so they are in place
			// whenever an open callback runs.
			this._connectionType = fm.websync.ConnectionType.WebSocket;
			this._streamRequestTransfer = webSocketTransfer;
			webSocketTransfer.open(super.createHeaders());
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/** 
	 Disables the client from observing when its record storage is updated in
	 the server.
	 
	 @param methodArgs
	        Specifies the records to be unbound and additional arguments.
	 */
	public Client unbind(UnbindArgs methodArgs) throws Exception
	{
		// At least one record is required, and every record needs a key. Unlike bind, valueJson is
		// not checked.
		if (methodArgs.getRecords() == null || fm.ArrayExtensions.getLength(methodArgs.getRecords()) == 0)
		{
			throw new Exception("records cannot be null.");
		}
		for (Record record : methodArgs.getRecords())
		{
			if (record.getKey() == null)
			{
				throw new Exception("key cannot be null.");
			}
		}
		this.performUnbind(methodArgs);
		return this;
	}
	
	/** 
	 Removes the onReceive method that has been assigned the specified
	 broadcast channel.
	 
	 @param channel
	        The broadcast channel to remove the assigned onReceive method of.
	 
	 @return Returns true if the onReceive method was previously assigned for
	         this channel; otherwise, false is returned.
	 */
	public boolean unsetCustomOnReceive(String channel) throws Exception
	{
		return this.unsetCustomOnReceiveWithTag(channel, fm.StringExtensions.empty);
	}
	
	/** 
	 Removes the onReceive method that has been assigned the specified
	 broadcast channel.
	 
	 @param channel
	        The broadcast channel to remove the assigned onReceive method of.
	 @param tag
	        The tag to search for.
	 
	 @return Returns true if the onReceive method was previously assigned for
	         this channel; otherwise, false is returned.
	 */
	public boolean unsetCustomOnReceiveWithTag(String channel, String tag) throws Exception
	{
		if (channel == null)
		{
			throw new Exception("channel cannot be null.");
		}
		if (tag == null)
		{
			tag = fm.StringExtensions.empty;
		}
		synchronized (this._customOnReceivesLock)
		{
			Holder<HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>> holder = new Holder<HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>>>(null);
			boolean ok = fm.HashMapExtensions.tryGetValue(this._customOnReceives, tag, holder);
			HashMap<String,SingleAction<fm.websync.SubscribeReceiveArgs>> tagArray = holder.getValue();
			if (ok)
			{
				if (fm.HashMapExtensions.remove(tagArray, channel))
				{
					// The tag entry is dropped once its last channel is removed, so the map holds
					// no empty tag maps.
					if (fm.HashMapExtensions.getCount(tagArray) == 0)
					{
						fm.HashMapExtensions.remove(this._customOnReceives, tag);
					}
					return true;
				}
				return false;
			}
			return false;
		}
	}
	
	/** 
	 Disables the client from responding to published messages of interest.
	 
	 @param methodArgs
	        Specifies additional arguments to be used with this method call.
	 */
	public Client unsubscribe(UnsubscribeArgs methodArgs) throws Exception
	{
		if (methodArgs.getChannels() == null || fm.ArrayExtensions.getLength(methodArgs.getChannels()) == 0)
		{
			throw new Exception("channels cannot be null.");
		}
		// A null tag becomes the empty tag, matching how subscribe stored it.
		if (methodArgs.getTag() == null)
		{
			methodArgs.setTag(fm.StringExtensions.empty);
		}
		this.performUnsubscribe(methodArgs);
		return this;
	}
	
	/** 
	 Handles WebSocket opening failures.
	 
	 @param args
	        The event arguments indicating the failure.
	 */
	private void webSocketOpenFailure(WebSocketOpenFailureArgs args) throws Exception
	{
		// A failure after an earlier successful open tries WebSocket again, falling back to long
		// polling only if that attempt cannot start. A failure on the very first open goes
		// straight to long polling.
		if (this._webSocketOpened)
		{
			if (!this.tryWebSocket())
			{
				this.doLongPolling();
			}
		}
		else
		{
			this.doLongPolling();
		}
	}
	
	/** 
	 Handles WebSocket opening successes.
	 
	 @param args
	        The event arguments indicating the success.
	 */
	private void webSocketOpenSuccess(WebSocketOpenSuccessArgs args) throws Exception
	{
		this._webSocketOpened = true;
		this.activateStream(this._connectArgs, this._responseArgs);
	}
	
	/** 
	 Handles WebSocket streaming failures.
	 
	 @param args
	        The event arguments indicating the failure.
	 */
	private void webSocketStreamFailure(WebSocketStreamFailureArgs args) throws Exception
	{
		ClientResponseArgs responseArgs = new ClientResponseArgs();
		// The response is built without Responses, so streamCallback takes the full reconnect
		// path.
		responseArgs.setDynamicProperties(this._responseArgs.getDynamicProperties());
		responseArgs.setException(new Exception(fm.StringExtensions.format("WebSocket stream error. {0}", args.getException().getMessage())));
		this.streamCallback(responseArgs);
	}
}
