// Stand-in for the messaging library's ServerSubscribeArgs, written from its callers.
package fm.websync;

public class ServerSubscribeArgs extends BaseOutputArgs
{
	String[] __channels;
}
