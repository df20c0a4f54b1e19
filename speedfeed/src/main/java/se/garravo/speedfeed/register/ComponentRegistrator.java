/*
 * Attaches a component to ComponentFactory as a side effect of construction.
 */
package se.garravo.speedfeed.register;

public class ComponentRegistrator {

	public ComponentRegistrator(IRegisterable registerable) {
		ComponentFactory.attach(registerable);

	}

}
