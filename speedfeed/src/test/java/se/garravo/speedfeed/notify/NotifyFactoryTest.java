/*
 * Checks that a notification pushed through NotifyFactory reaches only the listeners registered
 * under the same pushable name.
 */
package se.garravo.speedfeed.notify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NotifyFactoryTest {

	@Test
	void pushReachesOnlyTheListenersOfThePushersLookupName() {
		NotifyFactory.onClear();
		IPushable first = () -> "first";
		IPushable second = () -> "second";
		List<Object> firstReceived = new ArrayList<>();
		List<Object> secondReceived = new ArrayList<>();
		NotifyFactory.onRegisterNotifier(first, (pushable, object) -> firstReceived.add(object));
		NotifyFactory.onRegisterNotifier(second, (pushable, object) -> secondReceived.add(object));

		NotifyFactory.onPushNotification(first, "a");
		// A separate lambda that returns "first" still reaches first's listener, so listeners are
		// matched by the returned string, not by the pushable object.
		NotifyFactory.onPushNotification(() -> "first", "b");

		assertEquals(List.of("a", "b"), firstReceived);
		assertEquals(List.of(), secondReceived);
	}
}
