/*
 * Chooses a status icon for a job by mapping its status to a resource key and loading the image
 * that key names from the classpath.
 */
package se.garravo.speedfeed.component.ui;

import javax.swing.ImageIcon;

import se.garravo.speedfeed.batch.Job;
import se.garravo.speedfeed.register.ComponentFactory;
import se.garravo.speedfeed.resource.MediaResource;

public class JobIconFactory {
    public ImageIcon getIconByStatus(Job job) {
        // The resource registry is looked up again on each call.
        MediaResource resources = (MediaResource)ComponentFactory.get(MediaResource.class.getName());
        
        // A null job, or a status with no case below, yields null instead of an icon.
        if (job == null) {
            return null;
        }
        switch (job.getStatus()) {
        case NO_ORGANISATION:
            return new ImageIcon(getClass().getResource(resources.getString("icon.organisation")));
        case WAITING:
            return new ImageIcon(getClass().getResource(resources.getString("icon.clock")));
        case ONGOING:
            return new ImageIcon(getClass().getResource(resources.getString("icon.cog")));
        case ERROR:
            return new ImageIcon(getClass().getResource(resources.getString("icon.error")));
        case WARNING:
            return new ImageIcon(getClass().getResource(resources.getString("icon.warning")));
        case DONE:
            return new ImageIcon(getClass().getResource(resources.getString("icon.done")));
        }
        
        return null;
    }
}
