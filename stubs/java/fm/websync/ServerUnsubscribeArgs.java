// Stand-in for the messaging library's ServerUnsubscribeArgs, written from its callers.
package fm.websync;

public class ServerUnsubscribeArgs extends BaseOutputArgs
{
	String[] __channels;
}
