// Stand-in for the messaging library's SingleAction, written from its callers.
package fm;

public interface SingleAction<T>
{
	void invoke(T p);
}
