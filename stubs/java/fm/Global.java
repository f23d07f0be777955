// Stand-in for the messaging library's Global, written from its callers.
package fm;

public class Global
{
	public static <T> T tryCast(Object value, Class<T> type)
	{
		return type.isInstance(value) ? type.cast(value) : null;
	}
}
