// Stand-in for the messaging library's ServiceFailureArgs, written from its callers.
package fm.websync;

public class ServiceFailureArgs extends BaseFailureArgs
{
	String __channel;
	byte[] __dataBytes;
	String __dataJson;
}
