// Stand-in for the messaging library's HttpWebRequestTransfer, written from its callers: POSTs
// the request text with HttpURLConnection; asynchronous sends run on a pool of background threads.
package fm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpWebRequestTransfer extends HttpTransfer
{
	private static ExecutorService _pool = Executors.newCachedThreadPool(runnable ->
	{
		Thread thread = new Thread(runnable, "fm.HttpWebRequestTransfer");
		thread.setDaemon(true);
		return thread;
	});

	private ConcurrentHashMap<HttpURLConnection, Boolean> _open = new ConcurrentHashMap<HttpURLConnection, Boolean>();

	public static String getPlatformCode()
	{
		return "java";
	}

	public HttpResponseArgs send(HttpRequestArgs requestArgs)
	{
		HttpResponseArgs responseArgs = new HttpResponseArgs();
		responseArgs.setRequestArgs(requestArgs);
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL(requestArgs.getUrl()).openConnection();
			_open.put(connection, true);
			connection.setConnectTimeout(requestArgs.getTimeout());
			connection.setReadTimeout(requestArgs.getTimeout());
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (requestArgs.getHeaders() != null)
			{
				for (Map.Entry<String, String> header : requestArgs.getHeaders().entrySet())
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(requestArgs.getTextContent().getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
			{
				throw new Exception("The server answered with HTTP status " + status + ".");
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream())
			{
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; )
				{
					body.write(buffer, 0, n);
				}
			}
			responseArgs.setTextContent(body.toString("UTF-8"));
		}
		catch (Exception ex)
		{
			responseArgs.setException(ex);
		}
		finally
		{
			if (connection != null)
			{
				_open.remove(connection);
				connection.disconnect();
			}
		}
		return responseArgs;
	}

	public void sendAsync(HttpRequestArgs requestArgs, SingleAction<HttpResponseArgs> callback)
	{
		_pool.execute(() -> callback.invoke(send(requestArgs)));
	}

	/** Aborts the requests in flight; the transfer can send again afterwards. */
	public void shutdown()
	{
		for (HttpURLConnection connection : _open.keySet())
		{
			connection.disconnect();
		}
	}
}
