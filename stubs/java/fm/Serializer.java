// Stand-in for the messaging library's JSON primitives (fm.Serializer), written from its callers.
// Objects and arrays are walked here so that each value reaches its callback as the exact JSON
// text it was sent as; single strings and literals are read with org.json.
package fm;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the JSON text layout is checked here: a value is cut out by bracket depth and quotes, so
 * separators are never validated, and single values go through org.json, whose parse errors come
 * back as null instead of being thrown.
 */
public class Serializer
{
	private static int skipSpace(String json, int i)
	{
		while (i < json.length() && Character.isWhitespace(json.charAt(i)))
		{
			i++;
		}
		return i;
	}

	/** Returns the index just past the JSON value that starts at i. */
	private static int skipValue(String json, int i)
	{
		int depth = 0;
		boolean inString = false;
		for (; i < json.length(); i++)
		{
			char c = json.charAt(i);
			if (inString)
			{
				if (c == '\\')
				{
					i++;
				}
				else if (c == '"')
				{
					inString = false;
					if (depth == 0)
					{
						return i + 1;
					}
				}
			}
			else if (c == '"')
			{
				inString = true;
			}
			else if (c == '{' || c == '[')
			{
				depth++;
			}
			else if (c == '}' || c == ']')
			{
				if (depth == 0)
				{
					return i;
				}
				if (--depth == 0)
				{
					return i + 1;
				}
			}
			else if (depth == 0 && (c == ',' || c == ':' || Character.isWhitespace(c)))
			{
				return i;
			}
		}
		return i;
	}

	/** Splits the text of a JSON array (or the members of an object) into their value texts. */
	private static ArrayList<String> elements(String json, char open) throws Exception
	{
		json = json.trim();
		if (json.isEmpty() || json.charAt(0) != open)
		{
			return null;
		}
		ArrayList<String> elements = new ArrayList<String>();
		int i = skipSpace(json, 1);
		while (i < json.length() && json.charAt(i) != (open == '{' ? '}' : ']'))
		{
			int end = skipValue(json, i);
			if (end == i)
			{
				throw new Exception("Invalid JSON: " + json);
			}
			elements.add(json.substring(i, end));
			i = skipSpace(json, end);
			if (i < json.length() && (json.charAt(i) == ',' || json.charAt(i) == ':'))
			{
				i = skipSpace(json, i + 1);
			}
		}
		return elements;
	}

	private static Object literal(String json)
	{
		try
		{
			// JSONTokener.nextValue reads only the first value, so any text after it is ignored;
			// for example, "true x" reads as true.
			return json == null ? null : new JSONTokener(json).nextValue();
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static NullableBoolean deserializeBoolean(String json)
	{
		Object value = literal(json);
		return new NullableBoolean(value instanceof Boolean ? (Boolean)value : null);
	}

	public static NullableGuid deserializeGuid(String json) throws Exception
	{
		String value = deserializeString(json);
		return new NullableGuid(value == null ? null : new Guid(java.util.UUID.fromString(value)));
	}

	public static NullableInteger deserializeInteger(String json) throws Exception
	{
		Object value = literal(json);
		// Number.intValue truncates and wraps, so 3.7 gives 3 and a value above the int range
		// wraps around.
		return new NullableInteger(value instanceof Number ? ((Number)value).intValue() : null);
	}

	public static <T> T deserializeObject(String json, EmptyFunction<T> creator, DeserializeCallback<T> callback) throws Exception
	{
		return deserializeObjectFast(json, creator, callback);
	}

	public static <T> T deserializeObjectFast(String json, EmptyFunction<T> creator, DeserializeCallback<T> callback) throws Exception
	{
		ArrayList<String> members = json == null ? null : elements(json, '{');
		if (members == null)
		{
			return null;
		}
		T obj = creator.invoke();
		// A trailing name with no value after it is skipped, because the loop needs both i and i +
		// 1.
		for (int i = 0; i + 1 < members.size(); i += 2)
		{
			callback.invoke(obj, deserializeString(members.get(i)), members.get(i + 1));
		}
		return obj;
	}

	public static <T> ArrayList<T> deserializeObjectArrayFast(String json, EmptyFunction<T> creator, DeserializeCallback<T> callback) throws Exception
	{
		ArrayList<String> items = json == null ? null : elements(json, '[');
		if (items == null)
		{
			return null;
		}
		ArrayList<T> result = new ArrayList<T>();
		for (String item : items)
		{
			result.add(deserializeObjectFast(item, creator, callback));
		}
		return result;
	}

	public static String deserializeRaw(String json)
	{
		return json;
	}

	public static String deserializeString(String json) throws Exception
	{
		Object value = literal(json);
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	public static String[] deserializeStringArray(String json) throws Exception
	{
		ArrayList<String> items = json == null ? null : elements(json, '[');
		if (items == null)
		{
			return null;
		}
		String[] result = new String[items.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = deserializeString(items.get(i));
		}
		return result;
	}

	public static String serializeBoolean(NullableBoolean value)
	{
		return value.getHasValue() ? String.valueOf(value.getValue()) : "null";
	}

	public static String serializeGuid(NullableGuid value)
	{
		return value.getHasValue() ? serializeString(value.getValue().toString()) : "null";
	}

	public static String serializeInteger(NullableInteger value)
	{
		return value.getHasValue() ? String.valueOf(value.getValue()) : "null";
	}

	public static <T> String serializeObject(T obj, SerializeCallback<T> callback)
	{
		return serializeObjectFast(obj, callback);
	}

	public static <T> String serializeObjectFast(T obj, SerializeCallback<T> callback)
	{
		if (obj == null)
		{
			return "null";
		}
		HashMap<String, String> fields = new LinkedHashMap<String, String>();
		callback.invoke(obj, fields);
		StringBuilder builder = new StringBuilder("{");
		for (Map.Entry<String, String> field : fields.entrySet())
		{
			if (builder.length() > 1)
			{
				builder.append(',');
			}
			builder.append(serializeString(field.getKey())).append(':').append(field.getValue());
		}
		return builder.append('}').toString();
	}

	public static <T> String serializeObjectArrayFast(T[] objs, SerializeCallback<T> callback)
	{
		if (objs == null)
		{
			return "null";
		}
		StringBuilder builder = new StringBuilder("[");
		for (T obj : objs)
		{
			builder.append(builder.length() > 1 ? "," : "").append(serializeObjectFast(obj, callback));
		}
		return builder.append(']').toString();
	}

	public static String serializeRaw(String json)
	{
		return json == null ? "null" : json;
	}

	public static String serializeString(String value)
	{
		return value == null ? "null" : JSONObject.quote(value);
	}

	public static String serializeStringArray(String[] values)
	{
		if (values == null)
		{
			return "null";
		}
		StringBuilder builder = new StringBuilder("[");
		for (String value : values)
		{
			builder.append(builder.length() > 1 ? "," : "").append(serializeString(value));
		}
		return builder.append(']').toString();
	}
}
