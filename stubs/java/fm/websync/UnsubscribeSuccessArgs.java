// Stand-in for the messaging library's UnsubscribeSuccessArgs, written from its callers.
package fm.websync;

public class UnsubscribeSuccessArgs extends BaseOutputArgs
{
	String[] __channels;
	boolean __forced;

	public String[] getChannels()
	{
		return __channels;
	}
}
