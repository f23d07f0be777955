// Stand-in for the messaging library's MessageRequestCreatedArgs, written from its callers.
package fm.websync;

import fm.Dynamic;

public class MessageRequestCreatedArgs extends Dynamic
{
}
