// Stand-in for the messaging library's ServiceSuccessArgs, written from its callers.
package fm.websync;

public class ServiceSuccessArgs extends BaseOutputArgs
{
	String __channel;
	byte[] __dataBytes;
	String __dataJson;

	public String getDataJson()
	{
		return __dataJson;
	}
}
