/*
 * Lists the states a synchronization run can be in: stopped, started or paused.
 */
package synchronization;

public class beSyncInfo
{
	public enum enumSyncStatus
	{
		STOPPED,
		STARTED,
		PAUSED
	}
}
