// Stand-in for the messaging library's NotifySuccessArgs, written from its callers.
package fm.websync;

public class NotifySuccessArgs extends BaseOutputArgs
{
	String __dataJson;
	byte[] __dataBytes;
}
