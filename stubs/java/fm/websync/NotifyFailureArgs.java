// Stand-in for the messaging library's NotifyFailureArgs, written from its callers.
package fm.websync;

public class NotifyFailureArgs extends BaseFailureArgs
{
	byte[] __dataBytes;
	String __dataJson;
}
