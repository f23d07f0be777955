// Host part, not the app: stands in for the real-time messaging server at
// https://websync.example/websync.ashx and https://websync.tracker.example/websync.ashx (StubServers
// serves it over HTTP and HTTPS alike). Each POST
// holds a JSON array of Bayeux-style messages and gets a JSON array back: /meta/handshake gives a
// new client id and the connection types offered (websocket and long-polling), /meta/connect is
// held as a long poll until data arrives for that client (then answered with the data messages
// alone) or the poll times out (then answered with the connect reply), /meta/subscribe,
// /meta/unsubscribe and /meta/disconnect change the client's channels (each under the tag in its
// "fm.tag" extension, which the reply echoes; a channel stays while any tag holds it), /meta/bind
// and /meta/unbind its records, /meta/notify goes to the one client named in its "fm.notify"
// extension, a channel under /service is kept here and answered, and any other channel is a
// publication, queued for every client subscribed to it. Each subscribe or unsubscribe is also
// published, with the client and its public records, on the channel's /fm/subscribers twin, and a
// subscribe reply lists the clients already there ("fm.subscribers"). Replies carry the data back
// unless the "fm.returnData" extension is false. The stream also runs over a WebSocket (the
// listener on WEBSOCKET_PORT, reached through port 80 too, not 443: a client there long-polls), one
// JSON array per text frame each way.
// In memory only.
package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class MessagingServer implements HttpHandler
{
	/** With this system property "off", the handshake does not offer the WebSocket stream (a JVM-wide
	 * setting, as each Robolectric sandbox has its own copy of this class). */
	static final String OFFER_WEBSOCKETS = "stub.websocket";
	/** How long a /meta/connect is held when no data comes; under the client's 40 s stream timeout. */
	static final long POLL_MILLIS = 25000;
	static final int WEBSOCKET_PORT = 8080;
	static final String SUBSCRIBERS = "/fm/subscribers";

	private static final class Session
	{
		final String id;
		/** Each subscribed channel with the tags it is subscribed under. */
		final LinkedHashMap<String, LinkedHashSet<String>> channels = new LinkedHashMap<>();
		final ArrayList<JSONObject> pending = new ArrayList<>();
		final LinkedHashMap<String, JSONObject> records = new LinkedHashMap<>();
		boolean closed;

		Session(String id)
		{
			this.id = id;
		}
	}

	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/** The service calls received, as they came. */
	final List<JSONObject> services = Collections.synchronizedList(new ArrayList<>());

	@Override
	public void handle(HttpExchange exchange)
	{
		try (InputStream in = exchange.getRequestBody())
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			byte[] bytes = respond(body.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(bytes);
			}
		}
		catch (Exception ex)
		{
			exchange.close();
		}
	}

	/** Serves the stream over WebSockets too: each text frame is answered as a POST body would be. */
	void listenForWebSockets(String address)
	{
		ExecutorService workers = Executors.newCachedThreadPool();
		WebSocketServer server = new WebSocketServer(new InetSocketAddress(address, WEBSOCKET_PORT))
		{
			@Override
			public void onOpen(WebSocket socket, ClientHandshake handshake)
			{
			}

			@Override
			public void onMessage(WebSocket socket, String text)
			{
				workers.execute(() ->
				{
					try
					{
						socket.send(respond(text));
					}
					catch (Exception ex)
					{
						socket.close();
					}
				});
			}

			@Override
			public void onClose(WebSocket socket, int code, String reason, boolean remote)
			{
			}

			@Override
			public void onError(WebSocket socket, Exception ex)
			{
			}

			@Override
			public void onStart()
			{
			}
		};
		server.setReuseAddr(true);
		server.setDaemon(true);
		server.start();
	}

	private String respond(String body) throws Exception
	{
		JSONArray replies = new JSONArray();
		JSONArray messages;
		try
		{
			messages = new JSONArray(body);
		}
		catch (Exception ex)
		{
			messages = null;
		}
		if (messages == null || messages.length() == 0)
		{
			replies.put(error(new JSONObject(), "400::The request body must be a JSON array of messages."));
		}
		else if (messages.length() == 1 && "/meta/connect".equals(messages.optJSONObject(0) == null ? null : messages.getJSONObject(0).optString("channel")))
		{
			replies = poll(messages.getJSONObject(0));
		}
		else
		{
			for (int i = 0; i < messages.length(); i++)
			{
				JSONObject message = messages.optJSONObject(i);
				replies.put(message == null ? error(new JSONObject(), "400::A message must be a JSON object.") : answer(message));
			}
		}
		return replies.toString();
	}

	private static JSONObject reply(JSONObject message) throws Exception
	{
		JSONObject reply = new JSONObject();
		reply.put("channel", message.optString("channel"));
		if (message.has("id"))
		{
			reply.put("id", message.get("id"));
		}
		if (message.has("clientId"))
		{
			reply.put("clientId", message.get("clientId"));
		}
		return reply;
	}

	private static JSONObject error(JSONObject reply, String error) throws Exception
	{
		return reply.put("successful", false).put("error", error);
	}

	private static boolean isChannel(String channel)
	{
		return channel.startsWith("/") && channel.length() > 1 && !channel.startsWith("/meta/");
	}

	private static ArrayList<String> subscription(JSONObject message)
	{
		ArrayList<String> channels = new ArrayList<>();
		JSONArray array = message.optJSONArray("subscription");
		if (array == null && message.optString("subscription", null) != null)
		{
			array = new JSONArray().put(message.optString("subscription"));
		}
		for (int i = 0; array != null && i < array.length(); i++)
		{
			String channel = array.optString(i, "");
			if (!isChannel(channel))
			{
				return null;
			}
			channels.add(channel);
		}
		return channels.isEmpty() ? null : channels;
	}

	/** The client as others see it: its id and its records that are not private. */
	private static JSONObject subscribedClient(Session session) throws Exception
	{
		JSONObject records = new JSONObject();
		synchronized (session)
		{
			for (JSONObject record : session.records.values())
			{
				if (!record.optBoolean("private"))
				{
					records.put(record.getString("key"), record.get("value"));
				}
			}
		}
		return new JSONObject().put("clientId", session.id).put("boundRecords", records);
	}

	private static void deliver(Session session, JSONObject data)
	{
		synchronized (session)
		{
			session.pending.add(data);
			session.notifyAll();
		}
	}

	private void publish(String channel, JSONObject data)
	{
		for (Session other : sessions.values())
		{
			boolean subscribed;
			synchronized (other)
			{
				subscribed = other.channels.containsKey(channel);
			}
			if (subscribed)
			{
				deliver(other, data);
			}
		}
	}

	/** Tells the clients on the twin of each channel that this client came or went. */
	private void publishSubscriberChange(Session session, List<String> channels, String type) throws Exception
	{
		for (String channel : channels)
		{
			if (!channel.startsWith(SUBSCRIBERS + "/"))
			{
				JSONObject change = new JSONObject().put("client", subscribedClient(session)).put("type", type);
				publish(SUBSCRIBERS + channel, new JSONObject().put("channel", SUBSCRIBERS + channel).put("data", change));
			}
		}
	}

	private JSONObject subscribedClients(Session session, List<String> channels) throws Exception
	{
		JSONObject clients = new JSONObject();
		for (String channel : channels)
		{
			if (!channel.startsWith(SUBSCRIBERS + "/"))
			{
				JSONArray list = new JSONArray();
				for (Session other : sessions.values())
				{
					boolean subscribed;
					synchronized (other)
					{
						subscribed = other != session && other.channels.containsKey(channel);
					}
					if (subscribed)
					{
						list.put(subscribedClient(other));
					}
				}
				clients.put(channel, list);
			}
		}
		return clients;
	}

	/** The reply carries the data back unless the message's "fm.returnData" extension is false. */
	private static JSONObject withData(JSONObject reply, JSONObject message) throws Exception
	{
		JSONObject ext = message.optJSONObject("ext");
		if (ext == null || ext.optBoolean("fm.returnData", true))
		{
			reply.put("data", message.get("data"));
		}
		return reply.put("successful", true);
	}

	private JSONObject answer(JSONObject message) throws Exception
	{
		String channel = message.optString("channel", "");
		JSONObject reply = reply(message);
		if (channel.equals("/meta/handshake"))
		{
			String clientId = UUID.randomUUID().toString();
			sessions.put(clientId, new Session(clientId));
			return reply.put("clientId", clientId).put("successful", true).put("version", "1.0")
				.put("supportedConnectionTypes", !"off".equals(System.getProperty(OFFER_WEBSOCKETS)) ? new JSONArray().put("websocket").put("long-polling") : new JSONArray().put("long-polling"));
		}
		if (!channel.startsWith("/"))
		{
			return error(reply, "400::A message needs a channel.");
		}
		Session session = sessions.get(message.optString("clientId"));
		if (session == null)
		{
			return error(reply, "402::Unknown client.");
		}
		switch (channel)
		{
			case "/meta/connect":
				return reply.put("successful", true);
			case "/meta/disconnect":
				sessions.remove(session.id);
				ArrayList<String> left;
				synchronized (session)
				{
					session.closed = true;
					session.notifyAll();
					left = new ArrayList<>(session.channels.keySet());
				}
				publishSubscriberChange(session, left, "unsubscribe");
				return reply.put("successful", true);
			case "/meta/subscribe":
			case "/meta/unsubscribe":
				ArrayList<String> channels = subscription(message);
				if (channels == null)
				{
					return error(reply, "400::The subscription must name one or more channels outside /meta.");
				}
				boolean subscribe = channel.equals("/meta/subscribe");
				JSONObject requestExt = message.optJSONObject("ext") == null ? new JSONObject() : message.getJSONObject("ext");
				String tag = requestExt.optString("fm.tag", "");
				JSONObject replyExt = new JSONObject().putOpt("fm.tag", requestExt.opt("fm.tag"));
				if (subscribe)
				{
					replyExt.put("fm.subscribers", subscribedClients(session, channels));
				}
				reply.put("ext", replyExt);
				ArrayList<String> changed = new ArrayList<>();
				synchronized (session)
				{
					for (String name : channels)
					{
						LinkedHashSet<String> tags = session.channels.get(name);
						if (subscribe)
						{
							if (tags == null)
							{
								session.channels.put(name, tags = new LinkedHashSet<>());
								changed.add(name);
							}
							tags.add(tag);
						}
						else if (tags != null && tags.remove(tag) && tags.isEmpty())
						{
							session.channels.remove(name);
							changed.add(name);
						}
					}
				}
				publishSubscriberChange(session, changed, subscribe ? "subscribe" : "unsubscribe");
				return reply.put("subscription", new JSONArray(channels)).put("successful", true);
			case "/meta/bind":
			case "/meta/unbind":
				JSONArray records = message.optJSONArray("binding");
				if (records == null || records.length() == 0)
				{
					return error(reply, "400::A binding needs one or more records.");
				}
				boolean bind = channel.equals("/meta/bind");
				JSONArray binding = new JSONArray();
				synchronized (session)
				{
					for (int i = 0; i < records.length(); i++)
					{
						JSONObject record = records.optJSONObject(i);
						if (record == null || record.optString("key").isEmpty() || (bind && !record.has("value")))
						{
							return error(reply, "400::A record needs a key" + (bind ? " and a value." : "."));
						}
					}
					for (int i = 0; i < records.length(); i++)
					{
						JSONObject record = records.getJSONObject(i);
						String key = record.getString("key");
						JSONObject stored = bind ? record : session.records.get(key);
						if (bind)
						{
							session.records.put(key, record);
						}
						else
						{
							session.records.remove(key);
						}
						binding.put(stored == null ? new JSONObject().put("key", key) : stored);
					}
				}
				return reply.put("binding", binding).put("successful", true);
			case "/meta/notify":
				JSONObject ext = message.optJSONObject("ext");
				Session target = ext == null ? null : sessions.get(ext.optString("fm.notify"));
				if (target == null)
				{
					return error(reply, "404::The client to notify is not connected.");
				}
				deliver(target, new JSONObject().put("channel", channel).put("data", message.opt("data")).put("ext", ext));
				return withData(reply, message);
			default:
				if (channel.startsWith("/meta/") || !message.has("data"))
				{
					return error(reply, channel.startsWith("/meta/") ? "400::Unknown meta channel." : "400::A publication needs data.");
				}
				if (channel.startsWith("/service/"))
				{
					if (!isChannel(channel.substring("/service".length())))
					{
						return error(reply, "400::A service call must name a channel outside /meta.");
					}
					services.add(new JSONObject().put("clientId", session.id).put("channel", channel).put("data", message.get("data")));
					return withData(reply, message);
				}
				JSONObject publicationExt = message.optJSONObject("ext") == null ? new JSONObject() : new JSONObject(message.getJSONObject("ext").toString());
				publish(channel, new JSONObject().put("channel", channel).put("data", message.get("data"))
					.put("ext", publicationExt.put("fm.publishingClient", subscribedClient(session))));
				return withData(reply, message);
		}
	}

	private JSONArray poll(JSONObject connect) throws Exception
	{
		Session session = sessions.get(connect.optString("clientId"));
		JSONArray replies = new JSONArray();
		if (session == null)
		{
			return replies.put(answer(connect));
		}
		synchronized (session)
		{
			long end = System.currentTimeMillis() + POLL_MILLIS;
			while (session.pending.isEmpty() && !session.closed && System.currentTimeMillis() < end)
			{
				session.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			if (session.pending.isEmpty())
			{
				return replies.put(reply(connect).put("successful", true));
			}
			for (JSONObject data : session.pending)
			{
				replies.put(data);
			}
			session.pending.clear();
			return replies;
		}
	}
}
