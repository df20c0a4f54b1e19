/*
 * Static, process-wide registry that maps lookup names to listener lists. onRegisterNotifier
 * creates a Notifier the first time a name is seen and reuses it afterwards. onPushNotification
 * then calls every listener of the matching name in registration order. onClear drops all names
 * and listeners.
 */
package se.garravo.speedfeed.notify;

import java.util.LinkedList;
import java.util.List;

public final class NotifyFactory {

	private static List<Notifier> notifiers = new LinkedList<Notifier>();

	public static void onClear() {
		for (Notifier notifier : notifiers)
			notifier.getNotifiables().clear();
		notifiers.clear();
	}

	public static Notifier getNotifier(String lookup) {
		if (lookup == null)
			return null;
		for (Notifier notifier : notifiers)
			if (notifier.getLookupName() != null && lookup.equals(notifier.getLookupName()))
				return notifier;
		return null;
	}

	public static void onRegisterNotifier(IPushable pushable, INotifyable notifyable) {
		if (pushable == null)
			throw new IllegalArgumentException("Notifier can not be null");
		if (pushable.getLookupName() == null)
			throw new IllegalArgumentException("Notifier can not be null");

		// Lookup is by name, so two distinct sources that return the same lookup name share one
		// listener list.
		Notifier notifier = NotifyFactory.getNotifier(pushable.getLookupName());
		if (notifier == null) {
			notifier = new Notifier(pushable);
			notifiers.add(notifier);
		}
		notifier.registerNotifyable(notifyable);
	}

	public static void onPushNotification(IPushable pushable, Object object) {
		for (Notifier notifier : notifiers) {
			// A name with no notifier makes the push do nothing. Listeners must not register or
			// unregister on this name inside onNotify, because the list is iterated directly.
			if (notifier.getLookupName().equals(pushable.getLookupName()))
			{
				for (INotifyable notifyable : notifier.getNotifiables())
					notifyable.onNotify(pushable, object);
				break;
			}
		}
	}

	public static void onUnregisterNotifyable(IPushable pushable,
			INotifyable notifyable) {
		Notifier notifier = NotifyFactory.getNotifier(pushable
				.getLookupName());
		if (notifier != null && notifier.getLookupName().equals(pushable.getLookupName()))
			notifier.unregisterNotifyable(notifyable);

	}
}
