/*
 * Serves as a base panel that gives subclasses the registered configuration factory, organisation
 * factory and media resource, plus shortcuts for reading text strings by key.
 */
package se.garravo.speedfeed.component.ui;

import java.util.Map;

import javax.swing.JPanel;

import se.garravo.speedfeed.configuration.ConfigurationFactory;
import se.garravo.speedfeed.organisation.OrganisationFactory;
import se.garravo.speedfeed.register.ComponentFactory;
import se.garravo.speedfeed.resource.MediaResource;

public class SpeedFeedFactoryAwarePanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Each getter asks the component registry again on every call; the panel caches nothing.
     */
    public ConfigurationFactory getConfigurationFactory() {
    	return (ConfigurationFactory)ComponentFactory.get(ConfigurationFactory.class);
    }

    public OrganisationFactory getOrganisationFactory() {
    	return (OrganisationFactory)ComponentFactory.get(OrganisationFactory.class);
    }
    
    public MediaResource getMediaResource() {
    	return (MediaResource)ComponentFactory.get(MediaResource.class);
    }

    public String getString(String key) {
    	return getMediaResource().getString(key);
    }

    /**
     * Passes the key, together with a map of named values, on to the media resource.
     */
    public String getString(String key, Map<String, String> map) {
    	return getMediaResource().getString(key, map);
    }
}
