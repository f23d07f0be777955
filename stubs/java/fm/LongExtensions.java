// Stand-in for the messaging library's LongExtensions, written from its callers.
package fm;

public class LongExtensions
{
	public static String toString(Long value)
	{
		return String.valueOf(value);
	}
}
