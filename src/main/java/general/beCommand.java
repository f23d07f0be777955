/*
 * Plain holder of one command's fields, with no behavior.
 */
package general;

public class beCommand
{
	public String CommandGUID;
	public int CommandTypeID;
	public String Command;
	public int Source;
}
