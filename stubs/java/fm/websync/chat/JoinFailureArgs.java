// Stand-in for the messaging library's JoinFailureArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseFailureArgs;

public class JoinFailureArgs extends BaseFailureArgs
{
	String __userNickname;
	String __userId;
	boolean __isRejoin;
	String[] __channels;
}
