// Stand-in for the messaging library's DoubleAction, written from its callers.
package fm;

public interface DoubleAction<T1, T2>
{
	void invoke(T1 p1, T2 p2);
}
