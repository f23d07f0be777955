// Host part, not the app: stands in for the device's Android keystore ("AndroidKeyStore"), which
// the host lacks under Robolectric. An AES KeyGenerator takes the KeyGenParameterSpec and keeps the
// generated key in memory under the spec's alias, where the KeyStore finds it. Register() installs it
// once per JVM; tests and the start call it.
package stubhost;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider
{
	/**
	 * Keys live only in this static map, shared by every Store and lost when the JVM exits,
	 * whereas the device keystore keeps them across restarts.
	 */
	private static final Map<String, SecretKey> keys = new ConcurrentHashMap<>();

	private AndroidKeyStoreProvider()
	{
		super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android keystore");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	public static synchronized void Register()
	{
		if (Security.getProvider("AndroidKeyStore") == null)
			Security.addProvider(new AndroidKeyStoreProvider());
	}

	public static final class Generator extends KeyGeneratorSpi
	{
		private String alias;
		private int bits = 256;
		private SecureRandom random = new SecureRandom();

		@Override
		protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random)
		{
			// android.security.keystore.KeyGenParameterSpec, read by name: each Robolectric sandbox loads its own copy
			try
			{
				alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
				int size = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
				if (size > 0)
					bits = size;
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalArgumentException("KeyGenParameterSpec required", e);
			}
			if (random != null)
				this.random = random;
		}

		@Override
		protected void engineInit(int keySize, SecureRandom random)
		{
			throw new UnsupportedOperationException("KeyGenParameterSpec required");
		}

		@Override
		protected void engineInit(SecureRandom random)
		{
			throw new UnsupportedOperationException("KeyGenParameterSpec required");
		}

		@Override
		protected SecretKey engineGenerateKey()
		{
			byte[] bytes = new byte[bits / 8];
			random.nextBytes(bytes);
			// Only alias and size are read from the spec; the key is plain material usable with
			// any purpose, block mode or padding, unlike the device keystore, which holds the key
			// itself and enforces those limits.
			SecretKey key = new SecretKeySpec(bytes, "AES");
			keys.put(alias, key);
			return key;
		}
	}

	public static final class Store extends KeyStoreSpi
	{
		@Override
		public Key engineGetKey(String alias, char[] password)
		{
			return keys.get(alias);
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias)
		{
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias)
		{
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias)
		{
			return keys.containsKey(alias) ? new Date() : null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
		{
			keys.put(alias, (SecretKey) key);
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineDeleteEntry(String alias)
		{
			keys.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases()
		{
			return Collections.enumeration(keys.keySet());
		}

		@Override
		public boolean engineContainsAlias(String alias)
		{
			return keys.containsKey(alias);
		}

		@Override
		public int engineSize()
		{
			return keys.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias)
		{
			return keys.containsKey(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias)
		{
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert)
		{
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password)
		{
		}

		@Override
		public void engineLoad(InputStream stream, char[] password)
		{
		}
	}
}
