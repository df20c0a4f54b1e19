/*
 * Lets the user pick the organisation a print batch should go to, then hands the batch to a
 * subclass. The top row shows when the batch was last modified, with an organisation combo box
 * below it; choosing an entry swaps in a panel with that organisation's name, user name and
 * installation code. The send button refuses to continue without a selection. Otherwise it stamps
 * the organisation onto the batch, marks every job as waiting with a shared message, clears this
 * panel and calls onSaveBatch.
 */
package se.garravo.speedfeed.component.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.garravo.speedfeed.Main;
import se.garravo.speedfeed.batch.Batch;
import se.garravo.speedfeed.batch.Job;
import se.garravo.speedfeed.organisation.Organisation;

public abstract class OrganisationChooserForPrintPanel extends SpeedFeedFactoryAwarePanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Created by the inner chooser and read by the save handler; it stays null until the chooser
	 * has been built.
	 */
	JComboBox organisationComboBox;
	private Batch batch;
	/**
	 * Holds the details panel currently shown under the combo box, so the next selection can
	 * remove it before adding a new one.
	 */
	private JPanel infoPanel;

    public OrganisationChooserForPrintPanel(Batch batch) {
    	this.batch = batch;

        setLayout(new GridBagLayout());
        setOpaque(false);
        
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.weighty = 0;
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.gridy = 0;
        
        add(new OrganisationChooser(), c);
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHEAST;
        // A weight of 1 on the button row takes up any spare height, which keeps both rows at the
        // top while the button sits at the right.
        c.weighty = 1d;
        c.insets = new Insets(5,0,0,0);
        
        add(new SavePanel() {
			private static final long serialVersionUID = 1L;

			public void onSave() {
	            if (organisationComboBox.getSelectedItem() == null) {
	                JOptionPane.showConfirmDialog(null, 
	                		OrganisationChooserForPrintPanel.this.getString("organisation.choose.error"), 
	                		getString("main.title"),
	                		JOptionPane.DEFAULT_OPTION, 
	                		JOptionPane.PLAIN_MESSAGE,
	                		Main.icon);
	                return;
	            }
	            else {
		            batch.setOrganisation((Organisation)organisationComboBox.getSelectedItem());
		            
		            // Each job gets the same text, built from the chosen organisation's name, as
		            // its message, header and response, so all three report that it is waiting for
		            // that organisation.
		            for (Job job : batch.getJobs()) {
			            job.setStatus(Job.Status.WAITING);
			            
			            Map<String, String> map = new HashMap<String, String>(); 
			            map.put("organisation", batch.getOrganisation().getName());
                        String message = getString("print.wait.organisation", map);
                        
			            job.setMessage(message);
			            job.setHeader(message);
			            job.setResponse(message);
		            }
		            
		            // The panel is emptied before the subclass callback runs, so after a
		            // successful send no chooser is left to press again.
		            OrganisationChooserForPrintPanel.this.removeAll();
		            OrganisationChooserForPrintPanel.this.repaint();
		            onSaveBatch(batch);
	            }
			}
		}, c);
    }

    /**
     * Receives the batch once its organisation and job statuses are set.
     */
    public abstract void onSaveBatch(Batch batch);

	class OrganisationChooser extends JPanel {
        private static final long serialVersionUID = 1L;

        public OrganisationChooser() {
            setOpaque(false);
            setLayout(new GridBagLayout());
            
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            
            c.gridx = 0;
            c.anchor = GridBagConstraints.WEST;
            
            // Formats the batch's last-modified value, read as milliseconds since the epoch, in
            // year-month-day hour:minute:second form.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
            JLabel batchLabel = new JLabel();
        	Map<String,String> map = new HashMap<String, String>();
        	map.put("time", format.format(new Date(batch.getLastModified())));
        	String messageString = batch == null ? "" : OrganisationChooserForPrintPanel.this.getString("organisation.chooser.print.panel.batch", map);
            batchLabel.setText(messageString);
            c.gridy = 0;
            
            c.insets = new Insets(0,4,0,0);
            add(batchLabel, c);
            
    		organisationComboBox = new OrganisationComboBox();
    		c.weightx = 1;
    		c.gridy = 1;
    		c.insets = new Insets(5,0,0,0);
    		add(organisationComboBox, c);
    		
    		// The listener reuses the chooser's constraints object, so the details panel goes to
    		// row 2 with the combo box's weight and top inset.
    		organisationComboBox.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent event) {
					Organisation org = (Organisation)organisationComboBox.getSelectedItem();
					
					if (infoPanel != null) {
						OrganisationChooser.this.remove(infoPanel);
					}
					infoPanel = new InfoPanel(org);
	                c.gridy = 2;
					OrganisationChooser.this.add(infoPanel, c);
					revalidate();
					repaint();
				}
			});
        }
    }
    
    /**
     * A button labelled with the send text; every click runs onSave, and the action itself is
     * defined by the anonymous subclass above.
     */
    abstract class SavePanel extends JButton {
		private static final long serialVersionUID = 1L;

		public SavePanel() {
            super(OrganisationChooserForPrintPanel.this.getString("send"));
            
            addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent event) {
                    onSave();
                }
            });
        }
        
        public abstract void onSave();
    }
    
    class InfoPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        public InfoPanel(Organisation organisation) {
            setLayout(new GridBagLayout());
            setOpaque(false);
            
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            
            c.gridx = 0;
            
            JLabel name = new JLabel(getString("name") + ":" + organisation.getName());
            c.gridy = 0;
            add(name,c);
            
            JLabel username = new JLabel(getString("username") + ":" + organisation.getUserName());
            c.gridy++;
            add(username,c);

            JLabel installationCode = new JLabel(getString("installation.code") + ":" + organisation.getInstallationCode());
            c.gridy++;
            add(installationCode,c);
        }
    }
}
