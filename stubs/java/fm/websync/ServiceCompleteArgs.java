// Stand-in for the messaging library's ServiceCompleteArgs, written from its callers.
package fm.websync;

public class ServiceCompleteArgs extends BaseOutputArgs
{
}
