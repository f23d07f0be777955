// Stand-in for the messaging library's EmptyFunction, written from its callers.
package fm;

public interface EmptyFunction<R>
{
	R invoke();
}
