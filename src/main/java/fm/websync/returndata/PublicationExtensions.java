/*
 * Typed access to the return-data flag of a Publication through Base; the setter returns the same
 * publication for chaining.
 */
package fm.websync.returndata;

public abstract class PublicationExtensions
{
	public static fm.NullableBoolean getReturnData(fm.websync.Publication publication)
	{
		return Base.getReturnData(publication);
	}
	
	public static fm.websync.Publication setReturnData(fm.websync.Publication publication, boolean value) throws Exception
	{
		Base.setReturnData(publication, value);
		return publication;
	}
}
