/*
 * Mutable holder for environment-wide settings, which ConfigurationParser fills from settings.json
 * and pushes to listeners such as ConfigurationFactory. Until a setter runs, multi is allowed,
 * multi-organisation read and remove-dialog-on-first-print are false, and the strings are null.
 */
package se.garravo.speedfeed.configuration;

public class EnviromentConfiguration {

	private String buildTime;
	/**
	 * ConfigurationParser overwrites this with Boolean.parseBoolean of the allowMulti setting, so
	 * a missing value there ends up false rather than this default.
	 */
	private boolean multiAllowed =true;
	private boolean multiOrganisationRead =false;
	private boolean removeDialogOnFirstPrint = false;

	private String logfileUploadURL;
	private String version;
	
	public boolean isMultiOrganisationRead() {
		return multiOrganisationRead;
	}

	public void setMultiOrganisationRead(boolean multiOrganisationRead) {
		this.multiOrganisationRead = multiOrganisationRead;
	}
	
	public String getBuildTime() {
		return buildTime;
	}

	public void setBuildTime(String buildTime) {
		this.buildTime = buildTime;
	}

	public String getLogfileUploadURL() {
		return logfileUploadURL;
	}

	public void setLogfileUploadURL(String logfileUploadURL) {
		this.logfileUploadURL = logfileUploadURL;
	}

	public boolean isMultiAllowed() {
		return multiAllowed;
	}

	public void setMultiAllowed(boolean multiAllowed) {
		this.multiAllowed = multiAllowed;
	}

	public boolean isRemoveDialogOnFirstPrint() {
		return removeDialogOnFirstPrint;
	}

	public void setRemoveDialogOnFirstPrint(boolean removeDialogOnFirstPrint) {
		this.removeDialogOnFirstPrint = removeDialogOnFirstPrint;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	
}
