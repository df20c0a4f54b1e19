/*
 * Plain bean for one configuration entry: its id, name, URL and the xorDecrypt flag, with no
 * checks in any setter; xorDecrypt stays false until it is set.
 */
package se.garravo.speedfeed.configuration;

/**
 * A server an organisation sends its invoices to, as read from settings.json.
 */
public class Configuration {

	private String id;
	private String name;
	private String url;
	private boolean xorDecrypt;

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

	public boolean isXorDecrypt() {
		return xorDecrypt;
	}

	public void setXorDecrypt(boolean xorDecrypt) {
		this.xorDecrypt = xorDecrypt;
	}
}
