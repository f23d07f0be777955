/*
 * Marker interface with no members, implemented by CoreCommandProcessor.
 */
package general;

public interface ICoreModule
{
}
