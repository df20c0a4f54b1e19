/*
 * Holds the listeners registered under one lookup name, which is copied from the source when the
 * notifier is created. getNotifiables returns the live list, so NotifyFactory can clear it
 * directly.
 */
package se.garravo.speedfeed.notify;

import java.util.LinkedList;
import java.util.List;

class Notifier {

	private String lookupName;
	private List<INotifyable> notifiables = new LinkedList<INotifyable>();

	public Notifier(IPushable pushable) {
		this.lookupName = pushable.getLookupName();
	}

	public String getLookupName() {
		return lookupName;
	}

	public List<INotifyable> getNotifiables() {
		return notifiables;
	}

	public void registerNotifyable(INotifyable notifyable) {
		notifiables.add(notifyable);
	}

	public void unregisterNotifyable(INotifyable notifyable) {
		notifiables.remove(notifyable);
	}
}
