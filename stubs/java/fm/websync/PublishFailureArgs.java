// Stand-in for the messaging library's PublishFailureArgs, written from its callers.
package fm.websync;

public class PublishFailureArgs extends BaseFailureArgs
{
	String __channel;
	byte[] __dataBytes;
	String __dataJson;
}
