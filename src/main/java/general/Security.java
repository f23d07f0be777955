/*
 * Provides static helpers for hashing, symmetric encryption and encrypted preference storage.
 * Encrypt chains md5 and formatpwd to turn a string into a dash-grouped hex MD5 digest.
 * EncryptData runs AES in CBC mode with caller-supplied key and IV strings and returns Base64
 * text. getMasterKey feeds getEncryptedSharedPreferences, which SetEncryptedValue uses to store a
 * pass phrase and init vector read from string resources. Most helpers publish or log failures and
 * return an empty string or null rather than throwing.
 */
package general;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import exceptions.ExceptionManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tracking.solutions.framework.R;

/**
 * Security
 */
public class Security {

    /**
     * Generates the MD5 code of the given string
     *
     * @param input clear text
     */
    private static String md5(String input) {
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The text is hashed as UTF-16LE, two bytes per char, so the digest differs from an
            // MD5 of the UTF-8 bytes. A null input throws here, and the caught failure returns the
            // still-empty buffer.
            byte[] hash = md.digest(input.getBytes("UTF-16LE"));
            hexString = new StringBuffer(hash.length);
            for (int i = 0; i < hash.length; i++) {
                // Masks the byte to 0..255 because Java bytes are signed; for example byte -1
                // becomes 255 and prints as ff.
                int unsignedByte = (hash[i] & 0xff);
                // Pads one-digit values so every byte gives two characters, for example 10 becomes
                // 0a, keeping a 16-byte digest at 32 hex characters.
                if (unsignedByte < 16)
                    hexString.append("0" + Integer.toHexString(unsignedByte));
                else
                    hexString.append(Integer.toHexString(unsignedByte));
            }
        } catch (Exception e) {
            ExceptionManager.Publish(e, "Security", "md5");
        }
        return hexString.toString();
    }

    ;

    /**
     * Formats the MD5 code by inserting a dash after every second character.
     *
     * @param pwd The MD5 code of the string to be encrypted.
     */
    private static String formatpwd(String pwd) {
        String pwdf = "";
        try {
            // Adds a dash after each odd index except in the last two characters, so pairs are
            // joined with no trailing dash: "0123ab" becomes "01-23-ab", and a 32-character digest
            // becomes 16 pairs with 15 dashes.
            for (int i = 0; i < pwd.length(); i++) {
                if (i < pwd.length() - 2) {
                    if (i % 2 == 1) pwdf = pwdf + pwd.charAt(i) + "-";
                    else pwdf = pwdf + pwd.charAt(i);
                } else pwdf = pwdf + pwd.charAt(i);
            }
        } catch (Exception e) {
            ExceptionManager.Publish(e, "Security", "formatpwd");
        }
        return pwdf;
    }

    ;

    /*Encrypts the given string*/
    public static String Encrypt(String pwd) {
        String hexString = "";
        try {
            hexString = formatpwd(md5(pwd));
        } catch (Exception e) {
            ExceptionManager.Publish(e, "Security", "Encrypt");
        }
        return hexString;
    }

    public static String EncryptData(String clearText, String passPhrase, String initVector) {
        String encryptedText = "";
        try {
            byte[] clear = clearText.getBytes("UTF8");
            byte[] iv = initVector.getBytes();
            // The clear text is UTF-8, but the key and IV bytes use the platform default charset.
            // The key bytes are used directly as the AES key, so they must be 16, 24 or 32 bytes
            // long, and the IV must be 16 bytes; otherwise init throws and an empty string is
            // returned.
            byte[] rawCP = passPhrase.getBytes();
            SecretKeySpec keyspec = new SecretKeySpec(rawCP, "CBC"); // algorithm
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivSpec);
            // Base64.DEFAULT adds newline characters to the output, and callers receive those as
            // part of the text.
            encryptedText = Base64.encodeToString(cipher.doFinal(clear), Base64.DEFAULT);
        } catch (Exception e) {
            ExceptionManager.Publish(e, "Security", "EncryptData");
        }
        return encryptedText;
    }

    ;

    /**
     * Hashes the seed with MD5 to get a 16-byte value, the length of an AES-128 key, whatever the
     * seed's length. Wrapping the digest in SecretKeySpec and calling getEncoded returns those
     * same bytes.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(seed);
        SecretKeySpec sks = new SecretKeySpec(digest, "AES");
        return sks.getEncoded();
    }

    /**
     * Requests the library's default master-key alias with an unpadded GCM spec of the default
     * AES-GCM size. If building the key fails, the error is logged and null is returned.
     */
    static MasterKey getMasterKey() {
        Registry registry = Registry.GetInstance();
        MasterKey mKey = null;
        try {
            KeyGenParameterSpec aesSpec = new KeyGenParameterSpec.Builder(
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(MasterKey.DEFAULT_AES_GCM_MASTER_KEY_SIZE).build();
            mKey = new MasterKey.Builder(registry.getApplicationContext())
                    .setKeyGenParameterSpec(aesSpec).build();
        } catch (Exception e) {
            Log.e(Security.class.getSimpleName(), "Error on getting master key", e);
        }
        return mKey;
    }

    public static SharedPreferences getEncryptedSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = null;
        try {
            // Preference names use AES256_SIV and values use AES256_GCM. Any failure, including a
            // null context rejected by requireNonNull, is logged and null is returned.
            sharedPreferences = EncryptedSharedPreferences.create(
                    Objects.requireNonNull(context),
                    "secret_shared_prefs_file",
                    getMasterKey(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            Log.e(Security.class.getSimpleName(), "Error on getting encrypted shared preferences", e);
        }
        return sharedPreferences;
    }

    public static void SetEncryptedValue(Context ctx) throws GeneralSecurityException, IOException {
        Registry registry = Registry.GetInstance();
        SharedPreferences sharedPreferences = getEncryptedSharedPreferences(ctx);
        if (sharedPreferences == null)
            throw new GeneralSecurityException("Encrypted shared preferences could not be created");
        SharedPreferences.Editor edt = sharedPreferences.edit();
        String passPhrase = registry.getResources().getString(R.string.passPhrase);
        String initVector = registry.getResources().getString(R.string.initVector);
        edt.putString("passPhrase", passPhrase);
        edt.putString("initVector", initVector);
        // apply queues an asynchronous write, then commit writes synchronously, so the values are
        // stored when this method returns.
        edt.apply();
        edt.commit();
    }
}
