// Stand-in for the messaging library's PublishCompleteArgs, written from its callers.
package fm.websync;

public class PublishCompleteArgs extends BaseOutputArgs
{
}
