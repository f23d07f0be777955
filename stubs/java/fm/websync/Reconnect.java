// Stand-in for the messaging library's Reconnect, written from its callers.
package fm.websync;

public enum Reconnect
{
	Retry, Handshake, None
}
