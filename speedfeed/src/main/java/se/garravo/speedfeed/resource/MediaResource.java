/*
 * Looks up localized strings from a ResourceBundle loaded with UTF8Control. It prefers a
 * locale-specific bundle when one is set and falls back to the default bundle per key. The bundles
 * and bundle name are static, so every instance shares whatever the latest constructor and
 * setLocale call loaded.
 */
package se.garravo.speedfeed.resource;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import se.garravo.speedfeed.register.IRegisterable;

public class MediaResource implements IRegisterable {
	
	private static ResourceBundle langResources;
	private static ResourceBundle resources;
	private static String bundleName;

	/**
	 * If loading fails, the error is printed to standard error and construction still completes.
	 */
	public MediaResource(String bundle) {
		bundleName = bundle;
		try {
			resources = ResourceBundle.getBundle(bundle, new UTF8Control());
		} catch (MissingResourceException mre) {
			logException("MissingResourceException while loading language file", mre);
		}
	}
	
	public void setLocale(Locale locale){
		
		if (bundleName == null)
			return;
		
		// A null locale keeps the previous language bundle, while one that cannot be loaded clears
		// it so lookups use the default bundle.
		if (locale != null){

			try {			
				langResources = ResourceBundle.getBundle(bundleName, locale, new UTF8Control());
			} catch (MissingResourceException mre) {
				langResources = null;
			}
		}
	}
	
	public String getString(String originalText){

		if (bundleName == null)
			return originalText;

		// Any failure in the language bundle, such as a missing key, retries in the default
		// bundle. A key missing from both throws MissingResourceException.
		if (langResources != null){
			try{
				return langResources.getString(originalText);
			}catch(Exception e){
				return resources.getString(originalText);
			}
		}
		
		return resources.getString(originalText);
	}
	
	private void logException(String internalMessage, Exception e)
	{
		System.err.println(internalMessage);
		e.printStackTrace(System.err);
	}

	/**
	 * Resolves the key first and then fills its ${name} placeholders.
	 */
	public String getString(String originalText, Map<String, String> valueMap) {
		
		if (bundleName == null)
			return originalText;
				
		String original = this.getString(originalText);
		return Interpolator.interpolate(original, valueMap);
	}

	@Override
	public String getRegisterName() {
		return MediaResource.class.getName();
	}
}
