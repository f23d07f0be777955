// Stand-in for the messaging library's MessageType, written from its callers.
package fm.websync;

public enum MessageType
{
	Bind, Unbind, Subscribe, Unsubscribe
}
