// Stand-in for the messaging library's HttpResponseReceivedArgs, written from its callers.
package fm;

public class HttpResponseReceivedArgs extends Dynamic
{
}
