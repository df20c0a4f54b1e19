/*
 * Mirrors the settings file with string fields for the top-level values and two lists,
 * configurations and organisations. Each organisation points at a configuration when its
 * configurationId matches a Configuration id. Flags such as removeDialogOnFirstPrint are kept as
 * the strings "true" and "false". Getters hand out the live lists, so adding to or clearing them
 * changes what is written back.
 */
package se.garravo.speedfeed.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of settings.json, read and written by Gson under the field names.
 */
public class ClientSettings {

	private String uni;
	private String allowMulti;
	private String buildTime;
	private String version;
	private String logfileUrl;
	private String removeDialogOnFirstPrint;
	/**
	 * Both lists start empty so the add methods work on a new object; Gson sets them from the file
	 * when the keys are present.
	 */
	private List<Configuration> configurations = new ArrayList<>();
	private List<Organisations> organisations = new ArrayList<>();

	public String getUni() {
		return uni;
	}

	public String getAllowMulti() {
		return allowMulti;
	}

	public String getBuildTime() {
		return buildTime;
	}

	public String getVersion() {
		return version;
	}

	public String getLogfileUrl() {
		return logfileUrl;
	}

	public String getRemoveDialogOnFirstPrint() {
		return removeDialogOnFirstPrint;
	}

	public void setRemoveDialogOnFirstPrint(String removeDialogOnFirstPrint) {
		this.removeDialogOnFirstPrint = removeDialogOnFirstPrint;
	}

	public List<Configuration> getConfigurations() {
		return configurations;
	}

	public void setConfigurations(List<Configuration> configurations) {
		this.configurations = configurations;
	}

	/**
	 * No check for a repeated id is made; a second entry with the same id is simply appended.
	 */
	public void addConfiguration(Configuration configuration) {
		configurations.add(configuration);
	}

	public List<Organisations> getOrganisations() {
		return organisations;
	}

	public void setOrganisations(List<Organisations> organisations) {
		this.organisations = organisations;
	}

	public void addOrganisations(Organisations organisation) {
		organisations.add(organisation);
	}

	/**
	 * Clears the list in place, so any list obtained earlier from getOrganisations is emptied too.
	 */
	public void removeOrganisations() {
		organisations.clear();
	}

	public static class Configuration {

		private String id;
		private String name;
		private String url;
		private String loginUrl;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * loginUrl has no getter here; it can only be set, and Gson still writes it along with the
		 * other fields.
		 */
		public void setloginUrl(String loginUrl) {
			this.loginUrl = loginUrl;
		}
	}

	/**
	 * One organisation entry; configurationId names the Configuration it belongs to by that
	 * configuration's id.
	 */
	public static class Organisations {

		private String configurationId;
		private String name;
		private String installationCode;
		private String userName;

		public String getConfigurationId() {
			return configurationId;
		}

		public void setConfigurationId(String configurationId) {
			this.configurationId = configurationId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getInstallationCode() {
			return installationCode;
		}

		public void setInstallationCode(String installationCode) {
			this.installationCode = installationCode;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}
	}
}
