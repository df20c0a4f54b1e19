/*
 * Collects the Configuration and EnviromentConfiguration objects pushed to it through onNotify,
 * keeping configurations in a list and the environment settings in one field. Two flags are
 * derived from the environment settings; they answer true until an environment configuration has
 * arrived. onUpdateRemoveDialogOnFirstPrint pushes a "DIALOG" UPDATE message, which
 * ConfigurationParser answers by storing "false" in settings.json. getOS reads both pieces of
 * state, so it needs the environment configuration to be present.
 */
package se.garravo.speedfeed.configuration;

import java.util.LinkedList;
import java.util.List;

import se.garravo.speedfeed.notify.INotifyable;
import se.garravo.speedfeed.notify.IPushable;
import se.garravo.speedfeed.notify.Message;
import se.garravo.speedfeed.notify.NotifyFactory;
import se.garravo.speedfeed.register.IRegisterable;

public class ConfigurationFactory  implements IRegisterable, INotifyable, IPushable {

	private EnviromentConfiguration environmentConfiguration;
	
	List<Configuration> configurations = new LinkedList<Configuration>();
	
	public List<Configuration> getConfigurations() {
        return this.configurations;
    }    

	public void setConfigurations(List<Configuration> configurations) {
		this.configurations = configurations;
	}
	
	@Override
	public String getRegisterName() {
		return ConfigurationFactory.class.getName();
	}

	@Override
	public String getLookupName() {
		return ConfigurationFactory.class.getName();
	}

	/**
	 * Each pushed Configuration is appended, so one pushed twice appears twice; objects of any
	 * other type are ignored.
	 */
	@Override
	public void onNotify(IPushable pushable, Object object) {
		if (object instanceof Configuration) {
			this.configurations.add((Configuration)object);
		}
		if (object instanceof EnviromentConfiguration) {
			setEnvironmentConfiguration((EnviromentConfiguration)object);
		}
	}

	public EnviromentConfiguration getEnvironmentConfiguration() {
		return environmentConfiguration;
	}

	public void setEnvironmentConfiguration(EnviromentConfiguration environmentConfiguration) {
		this.environmentConfiguration = environmentConfiguration;
	}

	/**
	 * Returns false only when an environment configuration exists and disallows multi; with none
	 * yet it returns true.
	 */
	public boolean multiAllowed() {
		if (getEnvironmentConfiguration() != null) {
			if (!getEnvironmentConfiguration().isMultiAllowed()) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * With no environment configuration this is true, but EnviromentConfiguration defaults the
	 * flag to false, so the answer becomes false as soon as a default one is pushed.
	 */
	public boolean isRemoveDialogOnFirstPrint() {
		if (getEnvironmentConfiguration() != null) {
			if (!getEnvironmentConfiguration().isRemoveDialogOnFirstPrint()) {
				return false;
			}
		}
		return true;

	}
	public void onUpdateRemoveDialogOnFirstPrint() {
		Message message = new Message("DIALOG", Message.MessageType.UPDATE);
		NotifyFactory.onPushNotification(this, message);
	}
	
	/**
	 * Requires an EnviromentConfiguration to have been received first, because getBuildTime is
	 * called on it without a null check.
	 */
	public String getOS() {
		// Build time, then the configuration ids in parentheses separated by ':'
		String s = getEnvironmentConfiguration().getBuildTime()+"-t3-s1";
		s= s+ "(";
		for (Configuration c : configurations) {
			s = s + c.getId() + ":";
		}
		// Drops the trailing ':'. With build time B and ids a, b the result is "B-t3-s1(a:b)";
		// with no configurations it is "B-t3-s1()".
		if (!configurations.isEmpty()) {
			s = s.substring(0, s.length()-1);
		}
		s = s+ ")";
		return s;
	}

}
