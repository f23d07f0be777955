// Stand-in for the messaging library's SerializeCallback, written from its callers.
package fm;

import java.util.HashMap;

public interface SerializeCallback<T>
{
	void invoke(T obj, HashMap<String, String> fields);
}
