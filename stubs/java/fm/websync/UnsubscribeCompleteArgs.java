// Stand-in for the messaging library's UnsubscribeCompleteArgs, written from its callers.
package fm.websync;

public class UnsubscribeCompleteArgs extends BaseOutputArgs
{
	boolean __forced;
}
