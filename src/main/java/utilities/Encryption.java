package utilities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import general.Registry;

public class Encryption
{
	/**
	 * Adds the app's Maps API key (manifest meta-data com.google.android.geo.API_KEY) to a Google
	 * web service URL; without a key the URL is returned as it is.
	 */
	public static String GetGoogleURLKey(String url) throws Exception
	{
		Registry registry = Registry.GetInstance();
		ApplicationInfo info = registry.getPackageManager().getApplicationInfo(registry.getPackageName(), PackageManager.GET_META_DATA);
		String key = info.metaData == null ? null : info.metaData.getString("com.google.android.geo.API_KEY");
		if (key == null || key.isEmpty())
			return url;
		return url + (url.contains("?") ? "&" : "?") + "key=" + key;
	}
}
