// Stand-in for the messaging library's ParseAssistant, written from its callers.
package fm;

public class ParseAssistant
{
	public static int parseIntegerValue(String value)
	{
		return Integer.parseInt(value);
	}

	public static boolean tryParseIntegerValue(String value, IntegerHolder result)
	{
		try
		{
			result.setValue(Integer.parseInt(value));
			return true;
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
	}
}
