/*
 * Shows one job's outcome: a status line with the icon for its status and its header, and below it
 * the job's response in a scrolling, word-wrapping text area. A null job leaves the panel empty.
 */
package se.garravo.speedfeed.component.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.garravo.speedfeed.batch.Job;

public class PrintInformationPanel extends SpeedFeedFactoryAwarePanel {
    private static final long serialVersionUID = 1L;

    public PrintInformationPanel(Job job) {
        this.setLayout(new GridBagLayout());
        setOpaque(false);

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTH;

        if (job != null) {
            ImageIcon statusIcon = new JobIconFactory().getIconByStatus(job);
            
            JLabel status = new JLabel(statusIcon);
            status.setText(job.getHeader());
            // The tooltip repeats the header so the full text can still be read if the label is
            // too narrow.
            status.setToolTipText(job.getHeader());
            status.setHorizontalAlignment(JLabel.LEFT);
            c.gridy = 0;
            add(status, c);
            
            JTextArea response = new JTextArea(job.getResponse());
            response.setLineWrap(true);
            response.setWrapStyleWord(true);
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.getViewport().add(response);
            c.gridy++;
            // The response row fills in both directions and takes all spare height, while the
            // status row stays at its natural height on top.
            c.fill = GridBagConstraints.BOTH;
            c.weighty = 1d;
            c.insets = new Insets(5,0,0,0);

            add(scrollPane, c);
        }
    }

}
