/*
 * Provides a combo box whose entries are read from the registered configuration factory on every
 * size or element query, so it shows the factory's current list without being rebuilt. The
 * selected entry is kept separately in the model, and a renderer shows each entry as its name, or
 * as a placeholder text when the value is null.
 */
package se.garravo.speedfeed.component.ui;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import se.garravo.speedfeed.configuration.Configuration;
import se.garravo.speedfeed.configuration.ConfigurationFactory;
import se.garravo.speedfeed.register.ComponentFactory;
import se.garravo.speedfeed.resource.MediaResource;

public class ConfigurationComboBox extends JComboBox {
    private static final long serialVersionUID = 1L;
    /**
     * Field initialisers run before the constructor body, so the factory is already set when the
     * model below first asks for sizes.
     */
    ConfigurationFactory factory = (ConfigurationFactory)ComponentFactory.get(
            ConfigurationFactory.class.getName())
            ;
    public ConfigurationComboBox() {
        final MediaResource resource =  (MediaResource)ComponentFactory.get(MediaResource.class.getName());
        
        setRenderer(new ListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                
                if (value == null) {
                	return new JLabel( " " + resource.getString("configuration.combobox.novalue"));
                }
                return new JLabel(" " + ((Configuration)value).getName());
            }
        });
        
        setModel(new DefaultComboBoxModel() {
            private Configuration configuration;

            public int getSize() {
                return factory.getConfigurations().size();
            }

            public Object getElementAt(int index) {
                return factory.getConfigurations().get(index);
            }

            // The selection lives only in this field; firing a change with both indices at -1
            // tells listeners that the selection changed, not the list contents.
            public void setSelectedItem(Object obj) {
                configuration = (Configuration)obj;
                fireContentsChanged(this, -1, -1);
            }

            public Object getSelectedItem() {
                return configuration;
            }
        });
    }
    
    public int getConfigurationLength() {
		return factory.getConfigurations().size();
    }
}
