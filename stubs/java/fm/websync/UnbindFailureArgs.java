// Stand-in for the messaging library's UnbindFailureArgs, written from its callers.
package fm.websync;

public class UnbindFailureArgs extends BaseFailureArgs
{
	Record[] __records;
}
