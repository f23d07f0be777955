// Stand-in for the messaging library's HttpRequestCreatedArgs, written from its callers.
package fm;

public class HttpRequestCreatedArgs extends Dynamic
{
}
