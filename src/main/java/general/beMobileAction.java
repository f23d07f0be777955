/*
 * Holds the fields of one MobileActions row that daMobileActions inserts.
 */
package general;

public class beMobileAction
{
	public String GUID;
	public int AppID;
	public int CompanyID;
	public int UserID;
	public int ActionID;
	public String JSONAction;
	public String DeviceID;
}
