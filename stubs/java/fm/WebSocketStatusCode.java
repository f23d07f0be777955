// Stand-in for the messaging library's WebSocketStatusCode; no code names a value yet.
package fm;

public enum WebSocketStatusCode
{
}
