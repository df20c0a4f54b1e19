/*
 * Gives the key under which ComponentFactory stores a component.
 */
package se.garravo.speedfeed.register;

public interface IRegisterable {

	String getRegisterName();
}
