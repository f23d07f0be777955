// Stand-in for the messaging library's PublishSuccessArgs, written from its callers.
package fm.websync;

public class PublishSuccessArgs extends BaseOutputArgs
{
	String __channel;
	byte[] __dataBytes;
	String __dataJson;
}
