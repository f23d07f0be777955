// Stand-in for the messaging library's ArrayListExtensions, written from its callers.
package fm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ArrayListExtensions
{
	public static <T> void addRange(ArrayList<T> list, Collection<? extends T> items)
	{
		list.addAll(items);
	}

	public static <T> ArrayList<T> createArray(T[] items)
	{
		return new ArrayList<T>(Arrays.asList(items));
	}

	public static <T> int getCount(ArrayList<T> list)
	{
		return list.size();
	}

	public static <T> void removeAt(ArrayList<T> list, int index)
	{
		list.remove(index);
	}
}
