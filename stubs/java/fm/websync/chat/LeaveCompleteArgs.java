// Stand-in for the messaging library's LeaveCompleteArgs, written from its callers.
package fm.websync.chat;

import fm.websync.BaseOutputArgs;

public class LeaveCompleteArgs extends BaseOutputArgs
{
}
