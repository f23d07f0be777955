// Stand-in for the messaging library's PublishSuccessArgs, written from its callers.
package fm.websync;

public class PublishSuccessArgs extends BaseOutputArgs
{
	String __dataJson;
	byte[] __dataBytes;
	String __channel;
}
