// Stand-in for the messaging library's IntegerExtensions, written from its callers.
package fm;

public class IntegerExtensions
{
	public static String toString(Integer value)
	{
		return String.valueOf(value);
	}
}
