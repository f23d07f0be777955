/*
 * Typed access to the return-data flag of PublishArgs through Base; the setter returns the same
 * args so calls can be chained.
 */
package fm.websync.returndata;

public abstract class PublishArgsExtensions
{
	public static fm.NullableBoolean getReturnData(fm.websync.PublishArgs publishArgs)
	{
		return Base.getReturnData(publishArgs);
	}
	
	public static fm.websync.PublishArgs setReturnData(fm.websync.PublishArgs publishArgs, boolean value) throws Exception
	{
		Base.setReturnData(publishArgs, value);
		return publishArgs;
	}
}
