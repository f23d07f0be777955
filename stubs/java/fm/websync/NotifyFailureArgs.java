// Stand-in for the messaging library's NotifyFailureArgs, written from its callers.
package fm.websync;

public class NotifyFailureArgs extends BaseFailureArgs
{
	String __dataJson;
	byte[] __dataBytes;
}
