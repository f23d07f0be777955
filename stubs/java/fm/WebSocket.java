// Stand-in for the messaging library's WebSocket. No WebSocket client is part of this stand-in yet, so
// getExists() is false and Client streams by long polling.
package fm;

public class WebSocket
{
	public static boolean getExists()
	{
		return false;
	}
}
