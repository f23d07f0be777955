// Stand-in for the messaging library's UnbindCompleteArgs, written from its callers.
package fm.websync;

public class UnbindCompleteArgs extends BaseOutputArgs
{
	boolean __forced;
}
