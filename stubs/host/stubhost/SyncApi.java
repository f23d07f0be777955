// Stand-in for the sync API (CoreAppInfo.RESTURL, https://api.syncmobile.example/mobilesync/), which
// can't be had here. POST /mobilesync/TABLE (MobileActions, ExceptionsLog or Binaries) with a JSON
// array of rows stores each row that has a GUID (a Binaries row also needs its file, base64 in
// "File") as TABLE/GUID.json in a folder of the temporary directory, where every class loader sees
// it, and answers with the JSON array of the GUIDs it took.
package stubhost;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

public final class SyncApi
{
	private static final List<String> TABLES = List.of("MobileActions", "ExceptionsLog", "Binaries");

	static void Handle(HttpExchange exchange) throws java.io.IOException
	{
		String table = exchange.getRequestURI().getPath().replaceFirst("^/mobilesync/", "");
		int status = 200;
		JSONArray taken = new JSONArray();
		if (!"POST".equals(exchange.getRequestMethod()))
			status = 405;
		else if (!TABLES.contains(table))
			status = 404;
		else
			try
			{
				JSONArray rows = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				for (int i = 0; i < rows.length(); i++)
				{
					JSONObject row = rows.getJSONObject(i);
					String guid = row.optString("GUID");
					if (!guid.matches("[\\w-]+"))
						continue;
					if (table.equals("Binaries") && Base64.getDecoder().decode(row.optString("File")).length == 0)
						continue;
					File file = new File(Folder(table), guid + ".json");
					file.getParentFile().mkdirs();
					Files.writeString(file.toPath(), row.toString());
					taken.put(guid);
				}
			}
			catch (Exception e)
			{
				status = 400;
			}
		byte[] body = (status == 200 ? taken.toString() : "").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/** The stored row of that table with that GUID, or null. */
	public static JSONObject Stored(String table, String guid) throws Exception
	{
		File file = new File(Folder(table), guid + ".json");
		return file.isFile() ? new JSONObject(Files.readString(file.toPath())) : null;
	}

	private static File Folder(String table)
	{
		return new File(System.getProperty("java.io.tmpdir"), "syncapi-" + StubServers.address() + "/" + table);
	}
}
