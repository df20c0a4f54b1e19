/*
 * Plain data holder for an organisation's name, user name, installation code and configuration.
 * LogfileSender sends the user name and installation code as upload headers.
 */
package se.garravo.speedfeed.organisation;

import se.garravo.speedfeed.configuration.Configuration;

public class Organisation {
	private String name;
	private String userName;
	private String installationCode;
	private Configuration configuration;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getInstallationCode() {
		return installationCode;
	}

	public void setInstallationCode(String installationCode) {
		this.installationCode = installationCode;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Returns true only when name, user name, installation code and configuration id all match by
	 * equals. Null fields on this object, or a null configuration on the comparer, cause a
	 * NullPointerException.
	 */
	public boolean isSameAs(Organisation comparer) {
		if (comparer == null)
			return false;
		if (!getName().equals(comparer.getName()))
			return false;
		if (!getUserName().equals(comparer.getUserName()))
			return false;
		if (!getInstallationCode().equals(comparer.getInstallationCode()))
			return false;
		if (!getConfiguration().getId().equals(
				comparer.getConfiguration().getId()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return getName();
	}
}
