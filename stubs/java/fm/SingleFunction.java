// Stand-in for the messaging library's SingleFunction, written from its callers.
package fm;

public interface SingleFunction<T, R>
{
	R invoke(T p);
}
