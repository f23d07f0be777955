// Stand-in for the messaging library's StringExtensions, written from its callers: substring takes a
// start and a length, and format fills {0}, {1}, ... placeholders.
package fm;

import java.util.ArrayList;

public class StringExtensions
{
	public static String empty = "";

	public static String concat(Object... values)
	{
		StringBuilder builder = new StringBuilder();
		for (Object value : values)
		{
			if (value != null)
			{
				builder.append(value);
			}
		}
		return builder.toString();
	}

	public static String format(String format, Object... args)
	{
		StringBuilder builder = new StringBuilder();
		int i = 0;
		while (i < format.length())
		{
			int close = format.indexOf('}', i);
			// Only {digits} placeholders are filled, and "{{" is not an escape; for example, "{a}"
			// is copied as-is, and "{5}" with two args throws ArrayIndexOutOfBoundsException.
			if (format.charAt(i) == '{' && close > i + 1 && format.substring(i + 1, close).matches("\\d+"))
			{
				builder.append(args[Integer.parseInt(format.substring(i + 1, close))]);
				i = close + 1;
			}
			else
			{
				builder.append(format.charAt(i++));
			}
		}
		return builder.toString();
	}

	public static int getLength(String value)
	{
		return value.length();
	}

	public static int indexOf(String value, String search)
	{
		return value.indexOf(search);
	}

	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	public static String join(String separator, String[] values)
	{
		return String.join(separator, values);
	}

	public static String[] split(String value, char[] separators)
	{
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < value.length(); i++)
		{
			for (char separator : separators)
			{
				if (value.charAt(i) == separator)
				{
					parts.add(value.substring(start, i));
					start = i + 1;
					break;
				}
			}
		}
		parts.add(value.substring(start));
		return parts.toArray(new String[0]);
	}

	public static String substring(String value, int startIndex, int length)
	{
		return value.substring(startIndex, startIndex + length);
	}
}
