// Stand-in for the messaging library's LeaveSuccessArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;

public class LeaveSuccessArgs extends BaseOutputArgs
{
	String[] __channels;
	String __userId;
	String __userNickname;
}
