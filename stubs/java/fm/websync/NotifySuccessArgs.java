// Stand-in for the messaging library's NotifySuccessArgs, written from its callers.
package fm.websync;

public class NotifySuccessArgs extends BaseOutputArgs
{
	byte[] __dataBytes;
	String __dataJson;
}
