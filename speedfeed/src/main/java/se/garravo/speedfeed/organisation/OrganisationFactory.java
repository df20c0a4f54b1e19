/*
 * Collects Organisation objects that arrive as notifications and re-pushes each one under this
 * factory's own lookup name. Listeners can therefore subscribe here instead of to the original
 * source. The live list is exposed to callers such as LogfileSender.
 */
package se.garravo.speedfeed.organisation;

import java.util.LinkedList;
import java.util.List;

import se.garravo.speedfeed.notify.INotifyable;
import se.garravo.speedfeed.notify.IPushable;
import se.garravo.speedfeed.notify.NotifyFactory;
import se.garravo.speedfeed.register.IRegisterable;

public class OrganisationFactory implements IRegisterable, IPushable,
		INotifyable {

	List<Organisation> organisations = new LinkedList<Organisation>();

	@Override
	public String getRegisterName() {
		return OrganisationFactory.class.getName();
	}

	@Override
	public String getLookupName() {
		return OrganisationFactory.class.getName();
	}

	@Override
	public void onNotify(IPushable notifier, Object object) {
		// Other payload types are ignored. Organisation does not override equals, so duplicates
		// are judged by identity. A known organisation is still re-pushed.
		if (object instanceof Organisation)
		{
			if (!organisations.contains(object))
				organisations.add((Organisation) object);
			NotifyFactory.onPushNotification(this, object);
		}
	}

	public List<Organisation> getOrganisations() {
		return organisations;
	}

}
