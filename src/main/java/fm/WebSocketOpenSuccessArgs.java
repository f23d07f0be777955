/*
 * Marks a successful WebSocket open; it adds no fields beyond what Dynamic provides.
 */
package fm;

public class WebSocketOpenSuccessArgs extends Dynamic {

}
