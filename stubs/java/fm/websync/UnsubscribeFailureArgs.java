// Stand-in for the messaging library's UnsubscribeFailureArgs, written from its callers.
package fm.websync;

public class UnsubscribeFailureArgs extends BaseFailureArgs
{
	String[] __channels;

	public String[] getChannels()
	{
		return __channels;
	}
}
