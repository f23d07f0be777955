// Stand-in for the messaging library's ConnectionType, written from its callers.
package fm.websync;

public enum ConnectionType
{
	WebSocket, LongPolling, CallbackPolling, IFrame, Flash, Unknown
}
