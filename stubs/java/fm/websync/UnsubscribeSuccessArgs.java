// Stand-in for the messaging library's UnsubscribeSuccessArgs, written from its callers.
package fm.websync;

public class UnsubscribeSuccessArgs extends BaseOutputArgs
{
	boolean __forced;
	String[] __channels;

	public String[] getChannels()
	{
		return __channels;
	}
}
