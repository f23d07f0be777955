/*
 * Holds the Value column that daSettings reads from Settings.
 */
package settings;

public class beSetting
{
	public String Value;
}
