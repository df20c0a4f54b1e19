/*
 * Draws a thin grey header strip that, when the configuration factory allows multiple
 * organisations, carries one icon label. Pressing the icon pushes an update message through the
 * notification factory with this panel as the sender, and the panel identifies itself to that
 * mechanism by its class name.
 */
package se.garravo.speedfeed.component.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import se.garravo.speedfeed.notify.IPushable;
import se.garravo.speedfeed.notify.Message;
import se.garravo.speedfeed.notify.NotifyFactory;

public class ActivityHeaderPanel extends SpeedFeedFactoryAwarePanel implements IPushable {
	private static final long serialVersionUID = 1L;
	
	public ActivityHeaderPanel() {
	    // With no layout manager, children keep the exact bounds given to them, so the 34-pixel
	    // icon fits inside the 35-pixel strip height.
	    setLayout(null);
		setBackground(Color.decode("#f3f2f3"));
		setPreferredSize(new Dimension(1, 35));
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.decode("#c1c1c1")));

        if (getConfigurationFactory().multiAllowed()) {
            JLabel addOrganisation = new JLabel(new ImageIcon(getClass().getResource(getString("icon.organisation"))));
            addOrganisation.setBounds(3, 1, 34, 34);
            addOrganisation.setToolTipText(getString("organisations.add"));
            add(addOrganisation);
            addOrganisation.addMouseListener(new MouseAdapter() {
                
                public void mousePressed(MouseEvent e) {
                    // A mouse press is enough to send the message; no full click is needed.
                    pushNotification(new Message(Message.MessageType.UPDATE));
                }
            });        
        }
	}

    public void pushNotification(Object object) {
        NotifyFactory.onPushNotification(this, object);
    }

    public String getLookupName() {
        return ActivityHeaderPanel.class.getName();
    }
}
