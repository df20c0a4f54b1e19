/*
 * Provides a form for adding a new organisation or editing an existing one, and passes the result
 * to a subclass through onSaveOrganisation. The constructor builds the inner editor first, which
 * creates the heading and all input fields, then adds the save button. Only after that does it
 * fill the fields from the given organisation, because onUpdate needs those fields to exist.
 * Saving runs onValidate, which stops at the first empty or clashing field with a dialog and moves
 * focus there. Otherwise it copies the inputs into the organisation, creating one if none was
 * given.
 */
package se.garravo.speedfeed.component.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.garravo.speedfeed.Main;
import se.garravo.speedfeed.configuration.Configuration;
import se.garravo.speedfeed.notify.IPushable;
import se.garravo.speedfeed.organisation.Organisation;

public abstract class OrganisationEditorPanel extends SpeedFeedFactoryAwarePanel implements IPushable {
    private static final long serialVersionUID = 1L;
    private int x = 10;
    private JTextField name;
    private JTextField userName;
    private JTextField installationCode;
    /**
     * Heading text; the inner editor sets it and setInfo rewrites it.
     */
    JLabel info;
    /**
     * Null while adding; onValidate creates the object on the first successful save and reuses it
     * afterwards.
     */
    private Organisation organisation;
	private ConfigurationComboBox configurationCombobox;

    /**
     * Starts from the add heading and replaces it with the change heading, which names the
     * organisation, whenever one is being edited.
     */
    private void setInfo() {
        info.setText(getString("organisation.add"));

        if (organisation != null) {
            Map<String, String> map = new HashMap<String, String>(); 
            map.put("organisation", organisation.getName());
            
            info.setText(getString("organisation.editor.panel.change", map));
        }
    }

    public OrganisationEditorPanel(Organisation organisation) {
        this.organisation = organisation;
        
        setLayout(new GridBagLayout());
        setOpaque(false);
        
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;
        // The editor row stretches across the width; the button row below keeps its natural size
        // at the top right, and its weight takes up spare height.
        add(new OrganisationEditor(), c);
        c.fill = GridBagConstraints.NONE;
        c.gridy++;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.insets = new Insets(4,0,0,0);
        c.weighty = 1;
        add(new SavePanel(), c);
        
        if (organisation != null) {
            onUpdate();
        }
    }

    /**
     * Copies the organisation's name, user name, installation code and configuration into the form
     * and refreshes the heading.
     */
    public void onUpdate() {
        setInfo();
        name.setText(organisation == null ? "" : organisation.getName());
        userName.setText(organisation == null ? "" : organisation.getUserName());
        installationCode.setText(organisation == null ? "" : organisation.getInstallationCode());
    	configurationCombobox.setSelectedItem(organisation.getConfiguration());
    }

    public void onValidate() {
    	Configuration conf;
    	// The box is hidden when exactly one configuration exists; in that case the single entry
    	// is taken without asking.
    	if (configurationCombobox.isVisible()) {
    		if (configurationCombobox.getSelectedItem() == null) {
                JOptionPane.showConfirmDialog(null, 
                		getString("organisation.configuration.choose.error"), 
                		getString("main.title"),
                		JOptionPane.DEFAULT_OPTION, 
                		JOptionPane.PLAIN_MESSAGE,
                		Main.icon);
                return;
            }
    		else {	
    			conf = (Configuration)configurationCombobox.getSelectedItem();
    		}
    	}
    	else {
    		conf = (Configuration)configurationCombobox.getItemAt(0);
    	}
    	
        // The checks run in a fixed order (name, user name, installation code), so only the first
        // empty field is reported; a field holding only spaces does not count as empty here.
        if (name.getText().equals("")) {
            JOptionPane.showConfirmDialog(null, 
            		getString("organisation.add.name.error"), 
            		getString("main.title"),
            		JOptionPane.DEFAULT_OPTION, 
            		JOptionPane.PLAIN_MESSAGE,
            		Main.icon);
            name.requestFocus();
            return;
        }
        if (userName.getText().equals("")) {
            JOptionPane.showConfirmDialog(null, 
            		getString("organisation.add.username.error"), 
            		getString("main.title"),
            		JOptionPane.DEFAULT_OPTION, 
            		JOptionPane.PLAIN_MESSAGE,
            		Main.icon);
            userName.requestFocus();
            return;
        }
        if (installationCode.getText().equals("")) {
            JOptionPane.showConfirmDialog(null, 
            		getString("organisation.add.installation.code.error"), 
            		getString("main.title"),
            		JOptionPane.DEFAULT_OPTION, 
            		JOptionPane.PLAIN_MESSAGE,
            		Main.icon);
            installationCode.requestFocus();
            return;
        }
        
        // Names are compared without regard to case. Keeping the name while editing, for example
        // renaming Alpha to ALPHA, skips the check, so the entry being edited does not clash with
        // itself. Renaming it to Beta when beta already exists is refused.
        boolean checkUnique = true;
        if (organisation != null) {
            if (organisation.getName().toLowerCase().equals(name.getText().toLowerCase())) {
                checkUnique = false;
            }
        }
        
        if (checkUnique) {
            for (Organisation org : getOrganisationFactory().getOrganisations()) {
                if (name.getText().toLowerCase().equals(org.getName().toLowerCase())) {
                    JOptionPane.showConfirmDialog(null, 
                    		getString("organisation.add.exists.error"), 
                    		getString("main.title"),
                    		JOptionPane.DEFAULT_OPTION, 
                    		JOptionPane.PLAIN_MESSAGE,
                    		Main.icon);
                    name.requestFocus();
                    return;
                }
            }
        }

        // All checks have passed at this point, so a new organisation is created only for a valid
        // form.
        if (organisation == null) {
            organisation = new Organisation();
        }
        
        organisation.setName(name.getText());
        organisation.setInstallationCode(installationCode.getText());
        organisation.setUserName(userName.getText());
        // The configuration chosen at the start is stored together with the typed fields before
        // the subclass is called.
        organisation.setConfiguration(conf);
        
        onSaveOrganisation(organisation);
    }

    @Override
    public String getLookupName() {
        return OrganisationEditorPanel.class.getName();
    }

    /**
     * Receives the filled organisation after validation; later saves from this panel pass the same
     * object.
     */
    public abstract void onSaveOrganisation(Organisation organisation);

    class OrganisationEditor extends JPanel {
        private static final long serialVersionUID = 1L;

        public OrganisationEditor() {
        	Insets infoInsets = new Insets(4,3,6,0);
        	Insets labelInsets = new Insets(4,3,0,0);
        	Insets textboxInsets = new Insets(0,0,0,2);
        	
            setLayout(new GridBagLayout());
            setOpaque(false);

            // The heading mirrors setInfo, so the right text shows even before onUpdate runs.
            info = new JLabel(getString("organisation.add")); 
            if (organisation != null) {
                Map<String, String> map = new HashMap<String, String>(); 
                map.put("organisation", organisation.getName());
                
                info.setText(getString("organisation.editor.panel.change", map));
            }
           
            GridBagConstraints c = new GridBagConstraints();
            c.weightx = 1;
            c.anchor = GridBagConstraints.NORTH;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 0;
            c.gridy = 0;

            c.insets = infoInsets;
            add(info, c);

            JLabel nameLabel = new JLabel(getString("name"));
            // Each label sits on its own row above its field, so every pair takes two grid rows.
            name = new JTextField();
            c.gridy++;

            c.insets = labelInsets;
            add(nameLabel, c);
            c.gridy++;

            c.insets = textboxInsets;
            add(name, c);
            
            JLabel usernameLabel = new JLabel(getString("username"));
            userName = new JTextField();
            c.gridy++;

            c.insets = labelInsets;
            add(usernameLabel, c);
            c.gridy++;

            c.insets = textboxInsets;
            add(userName, c);
            
            JLabel installationCodeLabel = new JLabel(getString("installation.code"));
            installationCode = new JTextField();
            c.gridy++;

            c.insets = labelInsets;
            add(installationCodeLabel, c);
            c.gridy++;

            c.insets = textboxInsets;
            add(installationCode, c);
            
            configurationCombobox = new ConfigurationComboBox();
            // With a single configuration there is nothing to choose, so the box is hidden and
            // onValidate falls back to its first entry.
            if (configurationCombobox.getConfigurationLength() == 1) {
            	configurationCombobox.setVisible(false);
            }
            c.gridy++;
            
            c.weighty = 1d;
            add(configurationCombobox, c);
        }
    }
    
    class SavePanel extends JButton {
        private static final long serialVersionUID = 1L;

        public SavePanel() {
            super(getString("save"));
            
            addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent event) {
                    // Every click validates; nothing is saved unless all checks pass.
                    onValidate();
                }
            });
        }
    }
}
