// Stand-in for the messaging library's ConcurrencyMode, written from its callers.
package fm.websync;

public enum ConcurrencyMode
{
	Low, High
}
