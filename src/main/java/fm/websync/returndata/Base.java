/*
 * Reads and writes a boolean return-data flag, stored as JSON under the fm.returnData extension of
 * any Extensible object; the typed extension classes delegate here.
 */
package fm.websync.returndata;

public abstract class Base
{
	private static String _returnDataExtensionName = "fm.returnData";
	
	public static fm.NullableBoolean getReturnData(fm.websync.Extensible target)
	{
		return fm.Serializer.deserializeBoolean(target.getExtensionValueJson(_returnDataExtensionName));
	}
	
	public static void setReturnData(fm.websync.Extensible target, boolean value) throws Exception
	{
		target.setExtensionValueJson(_returnDataExtensionName, fm.Serializer.serializeBoolean(new fm.NullableBoolean(value)));
	}
}
