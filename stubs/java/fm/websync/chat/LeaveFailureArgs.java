// Stand-in for the messaging library's LeaveFailureArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseFailureArgs;

public class LeaveFailureArgs extends BaseFailureArgs
{
	String[] __channels;
	String __userId;
	String __userNickname;
}
