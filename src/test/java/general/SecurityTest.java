/*
 * Checks the Security helpers against fixed known outputs, then checks that the pass phrase and
 * init vector from the app's resources are stored in the encrypted preferences.
 */
package general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest
{
	@Test
	public void hashesEncryptsAndKeepsTheKeysInEncryptedPreferences() throws Exception
	{
		// MD5 of "abc" in UTF-16LE, and AES/CBC/PKCS7 of "hello" (as openssl enc -aes-128-cbc gives them)
		assertEquals("ce-14-73-cf-80-c6-b3-fd-a8-e3-df-c0-06-ad-c3-15", Security.Encrypt("abc"));
		assertEquals("5Tg0gsDWSaFMhOPKKqB+Ie==", Security.EncryptData("hello", "PassPhrase16Byte", "InitVector16Byte").trim());

		// The host JVM has no AndroidKeyStore, so the provider must be registered before the
		// encrypted preferences are opened.
		AndroidKeyStoreProvider.Register();
		Registry app = Registry.GetInstance();
		Security.SetEncryptedValue(app);
		SharedPreferences prefs = Security.getEncryptedSharedPreferences(app);
		assertEquals(app.getString(tracking.solutions.framework.R.string.passPhrase), prefs.getString("passPhrase", null));
		assertEquals(app.getString(tracking.solutions.framework.R.string.initVector), prefs.getString("initVector", null));
		// The raw preferences file must not show the plain pass phrase anywhere in its dump.
		assertFalse(app.getSharedPreferences("secret_shared_prefs_file", 0).getAll().toString().contains(prefs.getString("passPhrase", null)));
	}
}
