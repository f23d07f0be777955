// Host part, not the app: stands in for the real-time messaging server at
// http://websync.example/websync.ashx and http://websync.tracker.example/websync.ashx. Each POST
// holds a JSON array of Bayeux-style messages and gets a JSON array back: /meta/handshake gives a
// new client id and the connection types offered (long-polling only), /meta/connect is held as
// a long poll until data arrives for that client (then answered with the data messages alone) or
// the poll times out (then answered with the connect reply), /meta/subscribe, /meta/unsubscribe
// and /meta/disconnect change the client's channels, and any other channel is a publication,
// queued for every client subscribed to it and acknowledged to its sender. In memory only.
package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class MessagingServer implements HttpHandler
{
	/** How long a /meta/connect is held when no data comes; under the client's 40 s stream timeout. */
	static final long POLL_MILLIS = 25000;

	private static final class Session
	{
		final LinkedHashSet<String> channels = new LinkedHashSet<>();
		final ArrayList<JSONObject> pending = new ArrayList<>();
		boolean closed;
	}

	private final Map<String, Session> sessions = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange exchange)
	{
		JSONArray replies = new JSONArray();
		try (InputStream in = exchange.getRequestBody())
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			JSONArray messages;
			try
			{
				messages = new JSONArray(body.toString(StandardCharsets.UTF_8));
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
			byte[] bytes = replies.toString().getBytes(StandardCharsets.UTF_8);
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
			if (!channel.startsWith("/") || channel.startsWith("/meta/"))
			{
				return null;
			}
			channels.add(channel);
		}
		return channels.isEmpty() ? null : channels;
	}

	private JSONObject answer(JSONObject message) throws Exception
	{
		String channel = message.optString("channel", "");
		JSONObject reply = reply(message);
		if (channel.equals("/meta/handshake"))
		{
			String clientId = UUID.randomUUID().toString();
			sessions.put(clientId, new Session());
			return reply.put("clientId", clientId).put("successful", true).put("version", "1.0")
				.put("supportedConnectionTypes", new JSONArray().put("long-polling"));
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
				sessions.remove(message.optString("clientId"));
				synchronized (session)
				{
					session.closed = true;
					session.notifyAll();
				}
				return reply.put("successful", true);
			case "/meta/subscribe":
			case "/meta/unsubscribe":
				ArrayList<String> channels = subscription(message);
				if (channels == null)
				{
					return error(reply, "400::The subscription must name one or more channels outside /meta.");
				}
				synchronized (session)
				{
					if (channel.equals("/meta/subscribe"))
					{
						session.channels.addAll(channels);
					}
					else
					{
						session.channels.removeAll(channels);
					}
				}
				return reply.put("subscription", new JSONArray(channels)).put("successful", true);
			default:
				if (channel.startsWith("/meta/") || !message.has("data"))
				{
					return error(reply, channel.startsWith("/meta/") ? "400::Unknown meta channel." : "400::A publication needs data.");
				}
				JSONObject data = new JSONObject().put("channel", channel).put("data", message.get("data"));
				for (Session other : sessions.values())
				{
					synchronized (other)
					{
						if (other.channels.contains(channel))
						{
							other.pending.add(data);
							other.notifyAll();
						}
					}
				}
				return reply.put("successful", true);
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
