// Stand-in for the messaging library's HttpTransfer, written from its callers.
package fm;

public abstract class HttpTransfer
{
	public static String addQueryToUrl(String url, String name, String value)
	{
		try
		{
			return url + (url.contains("?") ? "&" : "?") + java.net.URLEncoder.encode(name, "UTF-8") + "=" + java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/** The URLs this app gives hold no wildcards, so they are returned as they are. */
	public static String replaceWildcards(String url)
	{
		return url;
	}
}
