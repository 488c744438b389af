/*
 * Wraps a few Android Context services: whether a network is connected, string values kept in the
 * private SharedPreferences file "cfg", resource ids looked up by name and type, and an integer
 * from the manifest's application meta-data. The encrypted pair sits on top of the plain store.
 * putCryptCfg seals a value with AES and hands the Base64 text to putCfg, and getCryptCfg reads it
 * back through getCfg. A key written one way must therefore be read the same way. The AES key
 * comes from the package name alone, so a value decrypts only under the same package name.
 */
package com.belrotix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Context helpers: network state, a key/value store (plain or encrypted), resource ids by name and
 * the manifest's pid.
 */
public class ContextMix {
	/**
	 * One file holds every plain and encrypted entry, so clearing it drops both kinds.
	 */
	private static final String CFG = "cfg";
	/**
	 * CBC needs a fresh 16-byte IV for each value, and PKCS5 padding fills the last block, so even
	 * "" seals to one 16-byte block.
	 */
	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	public static boolean networkIsOk(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active; a network that is present but
		// not connected also yields false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The stored value, or null when there is none. */
	public static String getCfg(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putCfg(Context context, String key, String value) {
		// commit writes synchronously and its boolean result is dropped; passing a null value
		// removes the key, which is how callers clear an entry.
		prefs(context).edit().putString(key, value).commit();
	}

	/** As getCfg, for a value that putCryptCfg stored encrypted. */
	public static String getCryptCfg(Context context, String key) throws GeneralSecurityException {
		String stored = getCfg(context, key);
		if (stored == null) return null;
		// The decoded layout is the 16-byte IV followed by the ciphertext, exactly as putCryptCfg
		// builds it.
		byte[] data = Base64.decode(stored, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, key(context), new IvParameterSpec(data, 0, 16));
		// Decrypts bytes 16 to the end; a wrong key or damaged text throws a
		// GeneralSecurityException instead of returning.
		return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
	}

	public static void putCryptCfg(Context context, String key, String value) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		// A new random IV on each call means storing the same value twice gives different text.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key(context), new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
		// copyOf extends the IV with zeros to the full length, and arraycopy then fills in the
		// ciphertext. For example, a 20-byte value seals to 32 bytes, giving 48 bytes in all,
		// stored as 64 Base64 characters.
		byte[] data = Arrays.copyOf(iv, 16 + sealed.length);
		System.arraycopy(sealed, 0, data, 16, sealed.length);
		putCfg(context, key, Base64.encodeToString(data, Base64.NO_WRAP));
	}

	public static int getLayout(Context context, String name) {
		return resId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return resId(context, name, "id");
	}

	public static int getStyle(Context context, String name) {
		return resId(context, name, "style");
	}

	/** Digits only; null and "" are not numeric. */
	public static boolean isNumeric(String str) {
		// matches must cover the whole string and accepts only ASCII digits, so "-1", "1.5" and "
		// 7" are false. Any length passes, so "99999999999" is numeric even though it exceeds int.
		return str != null && str.matches("[0-9]+");
	}

	/** The manifest's &lt;meta-data android:name="pid"&gt;, 0 when absent. */
	public static int getPid(Context context) {
		try {
			// A manifest with no meta-data at all leaves metaData null; the resulting exception
			// lands in the catch and gives 0. A missing "pid" key, or a value that isn't an int,
			// also gives Bundle's default of 0.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getInt("pid");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(CFG, Context.MODE_PRIVATE);
	}

	private static int resId(Context context, String name, String type) {
		// getIdentifier returns 0, not an exception, when the package has no resource of that name
		// and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private static SecretKeySpec key(Context context) throws GeneralSecurityException {
		// The first 16 bytes of the SHA-256 of the package name form an AES-128 key. The same
		// package always yields the same key, so no key is stored.
		byte[] hash = MessageDigest.getInstance("SHA-256")
				.digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
