// Stand-in for the messaging library's IntegerMap, written from its callers.
package fm;

import java.util.HashMap;

public class IntegerMap extends HashMap<String, Integer>
{
}
