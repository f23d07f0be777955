// Stand-in for the transit REST API (https://transit.example/rest/PubTrans/GetModuleInfoPublic), which
// can't be had here. It answers from the agencies, routes and stops in transit.json (stubs/data), each
// answer wrapped as one quoted JSON string. Every answer about a route moves its buses half a stop on
// along the route (a loop): on even steps a bus is at a stop, on odd steps between two.
package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TransitApi implements HttpHandler
{
	private final JSONObject agencies;
	private final Map<String, JSONObject> routes = new HashMap<>();
	private final Map<String, Integer> steps = new HashMap<>();

	public TransitApi() throws IOException, JSONException
	{
		try (InputStream in = TransitApi.class.getResourceAsStream("/transit.json"))
		{
			agencies = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (Iterator<String> companies = agencies.keys(); companies.hasNext(); )
		{
			JSONArray list = agencies.getJSONArray(companies.next());
			for (int i = 0; i < list.length(); i++)
				routes.put(list.getJSONObject(i).getString("ID"), list.getJSONObject(i));
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getQuery().split("&"))
			query.putIfAbsent(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		byte[] body;
		try
		{
			body = JSONObject.quote(answer(query.get("key"), query.get("id")).toString()).getBytes(StandardCharsets.UTF_8);
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private synchronized JSONArray answer(String key, String id) throws JSONException
	{
		JSONArray answer = new JSONArray();
		if ("ROUTES".equals(key))
		{
			JSONArray list = agencies.optJSONArray(String.valueOf(id));
			for (int i = 0; list != null && i < list.length(); i++)
			{
				JSONObject route = list.getJSONObject(i);
				answer.put(new JSONObject().put("ID", route.get("ID")).put("Name", route.get("Name"))
						.put("RoutePath", route.get("RoutePath")).put("LineColor", route.get("LineColor")));
			}
			return answer;
		}
		JSONObject route = routes.get(id);
		boolean known = "ET_ROUTEINFO".equals(key) || "UNITS_LOCATION_ROUTE".equals(key) || "UNITS_LOCATION_ROUTE_DEV".equals(key);
		if (route == null || !known)
			return answer;

		JSONArray stops = route.getJSONArray("Stops");
		JSONArray buses = route.getJSONArray("Buses");
		int count = stops.length();
		int step = steps.merge(id, 1, Integer::sum);
		JSONArray units = new JSONArray();
		for (int b = 0; b < buses.length(); b++)
		{
			int place = (step + b * 2 * count / buses.length()) % (2 * count);
			boolean atStop = place % 2 == 0;
			JSONObject from = stops.getJSONObject(place / 2);
			JSONObject to = stops.getJSONObject((place / 2 + 1) % count);
			JSONObject before = stops.getJSONObject((place / 2 + count - 1) % count);
			if ("UNITS_LOCATION_ROUTE".equals(key))
			{
				answer.put(new JSONObject().put("ID", buses.getString(b))
						.put("StopA", (atStop ? before : from).getString("ID"))
						.put("StopB", (atStop ? from : to).getString("ID"))
						.put("RealStopID", atStop ? from.getString("ID") : ""));
				continue;
			}
			double lat = from.getDouble("Latitude"), lng = from.getDouble("Longitude");
			if (!atStop)
			{
				lat = (lat + to.getDouble("Latitude")) / 2;
				lng = (lng + to.getDouble("Longitude")) / 2;
			}
			units.put(new JSONObject().put("ID", buses.getString(b)).put("Lat", lat).put("Lng", lng));
		}
		if ("ET_ROUTEINFO".equals(key))
			return answer.put(stops).put(units);
		return "UNITS_LOCATION_ROUTE_DEV".equals(key) ? units : answer;
	}
}
