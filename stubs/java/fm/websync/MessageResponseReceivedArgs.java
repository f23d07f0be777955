// Stand-in for the messaging library's MessageResponseReceivedArgs, written from its callers.
package fm.websync;

import fm.Dynamic;

public class MessageResponseReceivedArgs extends Dynamic
{
}
