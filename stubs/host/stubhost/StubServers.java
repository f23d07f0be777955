// Host part, not the app: starts the stand-in servers for what can't be had here, on this machine
// only (the address in the system property stub.addr, 127.0.0.1 by default). HTTP on port 80 and
// HTTPS on port 443 each serve every stand-in API under its own path; the certificate is the one the
// build makes with keytool (target/stubs.jks), which the JVM also trusts. Port 80 also carries the
// messaging WebSocket stream: each connection goes on to the WebSocket listener when its request
// asks for an upgrade, else to the HTTP server.
package stubhost;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers
{
	private static HttpServer http;
	private static HttpsServer https;
	private static final ExecutorService relays = Executors.newCachedThreadPool();

	public static String address()
	{
		return System.getProperty("stub.addr", "127.0.0.1");
	}

	/** Starts both servers once; a later call does nothing. The keystore stand-in is installed too. */
	public static synchronized void start() throws Exception
	{
		AndroidKeyStoreProvider.Register();
		if (http != null)
			return;
		ServerSocket front = new ServerSocket();
		try
		{
			front.bind(new InetSocketAddress(address(), 80), 50);
			https = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
		}
		catch (BindException e)
		{
			// already serving, started by this JVM's other class loader (another Robolectric sandbox)
			front.close();
			return;
		}
		http = HttpServer.create(new InetSocketAddress(address(), 0), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		// each stand-in adds its contexts here
		https.createContext("/maps/api/geocode/json", GeocodingApi::Handle);
		MessagingServer messaging = new MessagingServer();
		http.createContext("/websync.ashx", messaging);
		https.createContext("/websync.ashx", messaging);
		messaging.listenForWebSockets(address());
		https.createContext("/rest/PubTrans/GetModuleInfoPublic", new TransitApi());
		https.createContext("/mobilesync/", SyncApi::Handle);
		http.setExecutor(Executors.newCachedThreadPool());
		https.setExecutor(Executors.newCachedThreadPool());
		http.start();
		https.start();
		Thread accept = new Thread(() -> Accept(front, http.getAddress().getPort()), "port-80");
		accept.setDaemon(true);
		accept.start();
	}

	private static void Accept(ServerSocket front, int httpPort)
	{
		while (true)
		{
			try
			{
				Socket client = front.accept();
				relays.execute(() -> Relay(client, httpPort));
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	/** Reads the request's head, then carries the bytes both ways between the client and the listener it asks for. */
	private static void Relay(Socket client, int httpPort)
	{
		try (Socket c = client)
		{
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int matched = 0;
			while (matched < 4)
			{
				int b = in.read();
				if (b < 0)
					return;
				head.write(b);
				matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
			}
			boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("upgrade: websocket");
			try (Socket back = new Socket(address(), upgrade ? MessagingServer.WEBSOCKET_PORT : httpPort))
			{
				back.getOutputStream().write(head.toByteArray());
				relays.execute(() ->
				{
					try
					{
						in.transferTo(back.getOutputStream());
						back.shutdownOutput();
					}
					catch (IOException ignored)
					{
					}
				});
				back.getInputStream().transferTo(c.getOutputStream());
			}
		}
		catch (IOException ignored)
		{
		}
	}

	private static SSLContext sslContext() throws Exception
	{
		KeyStore keys = KeyStore.getInstance("JKS");
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stubs.jks")))
		{
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
