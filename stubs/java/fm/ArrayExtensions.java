// Stand-in for the messaging library's ArrayExtensions, written from its callers.
package fm;

public class ArrayExtensions
{
	public static int getLength(Object[] array)
	{
		return array.length;
	}
}
