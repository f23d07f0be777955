// Stand-in for the messaging library's ConnectRetryMode, written from its callers.
package fm.websync;

public enum ConnectRetryMode
{
	Aggressive, Intelligent
}
