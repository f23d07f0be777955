/*
 * Typed access to the return-data flag of ServiceArgs through Base; the setter returns the same
 * args so calls can be chained.
 */
package fm.websync.returndata;

public abstract class ServiceArgsExtensions
{
	public static fm.NullableBoolean getReturnData(fm.websync.ServiceArgs serviceArgs)
	{
		return Base.getReturnData(serviceArgs);
	}
	
	public static fm.websync.ServiceArgs setReturnData(fm.websync.ServiceArgs serviceArgs, boolean value) throws Exception
	{
		Base.setReturnData(serviceArgs, value);
		return serviceArgs;
	}
}
