/*
 * Typed access to the return-data flag of NotifyArgs through Base; the setter returns the same
 * args so calls can be chained.
 */
package fm.websync.returndata;

public abstract class NotifyArgsExtensions
{
	public static fm.NullableBoolean getReturnData(fm.websync.NotifyArgs notifyArgs)
	{
		return Base.getReturnData(notifyArgs);
	}
	
	public static fm.websync.NotifyArgs setReturnData(fm.websync.NotifyArgs notifyArgs, boolean value) throws Exception
	{
		Base.setReturnData(notifyArgs, value);
		return notifyArgs;
	}
}
