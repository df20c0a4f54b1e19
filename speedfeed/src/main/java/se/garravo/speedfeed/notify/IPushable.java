/*
 * Gives the name NotifyFactory uses to group a source with its listeners.
 */
package se.garravo.speedfeed.notify;

public interface IPushable {
	String getLookupName();
}
