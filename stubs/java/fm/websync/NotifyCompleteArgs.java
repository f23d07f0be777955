// Stand-in for the messaging library's NotifyCompleteArgs, written from its callers.
package fm.websync;

public class NotifyCompleteArgs extends BaseOutputArgs
{
}
