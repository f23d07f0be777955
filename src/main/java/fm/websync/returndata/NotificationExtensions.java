/*
 * Typed access to the return-data flag of a Notification through Base; the setter returns the same
 * notification so calls can be chained.
 */
package fm.websync.returndata;

public abstract class NotificationExtensions
{
	public static fm.NullableBoolean getReturnData(fm.websync.Notification notification)
	{
		return Base.getReturnData(notification);
	}
	
	public static fm.websync.Notification setReturnData(fm.websync.Notification notification, boolean value) throws Exception
	{
		Base.setReturnData(notification, value);
		return notification;
	}
}
