// Stand-in for the messaging library's SubscriberChangeType, written from its callers.
package fm.websync.subscribers;

public enum SubscriberChangeType
{
	Subscribe, Unsubscribe
}
