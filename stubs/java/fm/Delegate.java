// Stand-in for the messaging library's Delegate, written from its callers: combines callbacks
// into one that calls each in turn (a function returns the last result), and removes them again.
package fm;

import java.util.ArrayList;

public class Delegate
{
	private static class Multicast
	{
		ArrayList<Object> _targets = new ArrayList<Object>();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static class ActionMulticast extends Multicast implements SingleAction, DoubleAction
	{
		public void invoke(Object p)
		{
			for (Object target : _targets)
			{
				((SingleAction)target).invoke(p);
			}
		}

		public void invoke(Object p1, Object p2)
		{
			for (Object target : _targets)
			{
				((DoubleAction)target).invoke(p1, p2);
			}
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static class FunctionMulticast extends Multicast implements SingleFunction
	{
		public Object invoke(Object p)
		{
			Object result = null;
			for (Object target : _targets)
			{
				result = ((SingleFunction)target).invoke(p);
			}
			return result;
		}
	}

	private static Object combineAny(Object first, Object second)
	{
		if (first == null)
		{
			return second;
		}
		if (second == null)
		{
			return first;
		}
		Multicast multicast = first instanceof SingleFunction ? new FunctionMulticast() : new ActionMulticast();
		for (Object item : new Object[] { first, second })
		{
			if (item instanceof Multicast)
			{
				multicast._targets.addAll(((Multicast)item)._targets);
			}
			else
			{
				multicast._targets.add(item);
			}
		}
		return multicast;
	}

	private static Object removeAny(Object from, Object target)
	{
		if (from == null || from == target)
		{
			return null;
		}
		if (!(from instanceof Multicast))
		{
			return from;
		}
		Multicast multicast = from instanceof SingleFunction ? new FunctionMulticast() : new ActionMulticast();
		multicast._targets.addAll(((Multicast)from)._targets);
		multicast._targets.remove(target);
		if (multicast._targets.isEmpty())
		{
			return null;
		}
		return multicast._targets.size() == 1 ? multicast._targets.get(0) : multicast;
	}

	@SuppressWarnings("unchecked")
	public static <T> SingleAction<T> combine(SingleAction<T> first, SingleAction<T> second)
	{
		return (SingleAction<T>)combineAny(first, second);
	}

	@SuppressWarnings("unchecked")
	public static <T1, T2> DoubleAction<T1, T2> combine(DoubleAction<T1, T2> first, DoubleAction<T1, T2> second)
	{
		return (DoubleAction<T1, T2>)combineAny(first, second);
	}

	@SuppressWarnings("unchecked")
	public static <T, R> SingleFunction<T, R> combine(SingleFunction<T, R> first, SingleFunction<T, R> second)
	{
		return (SingleFunction<T, R>)combineAny(first, second);
	}

	@SuppressWarnings("unchecked")
	public static <T> SingleAction<T> remove(SingleAction<T> from, SingleAction<T> target)
	{
		return (SingleAction<T>)removeAny(from, target);
	}

	@SuppressWarnings("unchecked")
	public static <T1, T2> DoubleAction<T1, T2> remove(DoubleAction<T1, T2> from, DoubleAction<T1, T2> target)
	{
		return (DoubleAction<T1, T2>)removeAny(from, target);
	}

	@SuppressWarnings("unchecked")
	public static <T, R> SingleFunction<T, R> remove(SingleFunction<T, R> from, SingleFunction<T, R> target)
	{
		return (SingleFunction<T, R>)removeAny(from, target);
	}
}
