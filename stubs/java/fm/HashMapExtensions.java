// Stand-in for the messaging library's HashMapExtensions, written from its callers.
package fm;

import java.util.ArrayList;
import java.util.HashMap;

public class HashMapExtensions
{
	public static <K, V> int getCount(HashMap<K, V> map)
	{
		return map.size();
	}

	public static <K, V> HashMap<K, V> getItem(HashMap<K, V> map)
	{
		return map;
	}

	public static <K, V> ArrayList<K> getKeys(HashMap<K, V> map)
	{
		return new ArrayList<K>(map.keySet());
	}

	public static <K, V> ArrayList<V> getValues(HashMap<K, V> map)
	{
		return new ArrayList<V>(map.values());
	}

	public static <K, V> boolean remove(HashMap<K, V> map, K key)
	{
		boolean present = map.containsKey(key);
		map.remove(key);
		return present;
	}

	public static <K, V> boolean tryGetValue(HashMap<K, V> map, K key, Holder<V> holder)
	{
		boolean present = map.containsKey(key);
		holder.setValue(present ? map.get(key) : null);
		return present;
	}
}
