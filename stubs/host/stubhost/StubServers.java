// Host part, not the app: starts the stand-in servers for what can't be had here, on this machine
// only (the address in the system property stub.addr, 127.0.0.1 by default). HTTP on port 80 and
// HTTPS on port 443 each serve every stand-in API under its own path; the certificate is the one the
// build makes with keytool (target/stubs.jks), which the JVM also trusts.
package stubhost;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers
{
	private static HttpServer http;
	private static HttpsServer https;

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
		try
		{
			http = HttpServer.create(new InetSocketAddress(address(), 80), 50);
			https = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
		}
		catch (BindException e)
		{
			// already serving, started by this JVM's other class loader (another Robolectric sandbox)
			if (http != null) http.stop(0);
			http = null;
			return;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		// each stand-in adds its contexts here
		https.createContext("/maps/api/geocode/json", GeocodingApi::Handle);
		MessagingServer messaging = new MessagingServer();
		http.createContext("/websync.ashx", messaging);
		messaging.listenForWebSockets(address());
		https.createContext("/rest/PubTrans/GetModuleInfoPublic", new TransitApi());
		https.createContext("/mobilesync/", SyncApi::Handle);
		http.setExecutor(Executors.newCachedThreadPool());
		https.setExecutor(Executors.newCachedThreadPool());
		http.start();
		https.start();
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
