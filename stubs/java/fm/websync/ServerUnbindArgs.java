// Stand-in for the messaging library's ServerUnbindArgs, written from its callers.
package fm.websync;

public class ServerUnbindArgs extends BaseOutputArgs
{
	Record[] __records;
}
