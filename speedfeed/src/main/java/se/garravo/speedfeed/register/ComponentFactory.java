/*
 * Static service locator that maps register names to component instances for the whole process.
 * Components are attached once and fetched by name, by class or by instance, and callers cast the
 * result.
 */
package se.garravo.speedfeed.register;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ComponentFactory {

	public static Logger logger = LogManager.getLogger(ComponentFactory.class);

	private ComponentFactory() {}

	private static Map<String, Object> components = new HashMap<String, Object>();

	public static void attach(IRegisterable registerable) {
		// The first registration wins: a later component with the same name is silently ignored
		// until detach removes the earlier one.
		if (!components.containsKey(registerable.getRegisterName())) {
			logger.debug("Adding: " + registerable +":"+ registerable.getRegisterName());
			components.put(registerable.getRegisterName(), registerable);
		}
	}

	public static void detach(String reference) {
		components.remove(reference);

	}

	public static Object get(String reference) {
		return components.get(reference);
	}

	/**
	 * Finds a component only if it registered under its class name, as OrganisationFactory and
	 * MediaResource do.
	 */
	public static Object get(Class<?> clazz) {
		return components.get(clazz.getName());
	}

	public static Object get(IRegisterable registerable) {
		return components.get(registerable.getRegisterName());
	}

	public static void clear() {
		components.clear();

	}

}
