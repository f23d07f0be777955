// Stand-in for the messaging library's DeserializeCallback, written from its callers.
package fm;

public interface DeserializeCallback<T>
{
	void invoke(T obj, String name, String valueJson);
}
