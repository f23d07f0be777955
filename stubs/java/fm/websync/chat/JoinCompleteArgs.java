// Stand-in for the messaging library's JoinCompleteArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;

public class JoinCompleteArgs extends BaseOutputArgs
{
	boolean __isRejoin;
}
