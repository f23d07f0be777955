// Stand-in for the messaging library's ServerBindArgs, written from its callers.
package fm.websync;

public class ServerBindArgs extends BaseOutputArgs
{
	Record[] __records;
}
