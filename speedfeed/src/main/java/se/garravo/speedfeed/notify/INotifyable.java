/*
 * Receives a payload pushed through NotifyFactory, together with its source.
 */
package se.garravo.speedfeed.notify;

public interface INotifyable {
	void onNotify(IPushable notifier, Object object);
}
