/*
 * Offers a combo box of the organisations from the registered organisation factory, ordered by
 * name. The list is fetched and sorted once, when the box is built. The model then serves entries
 * from that list and keeps the selected entry in its own field. The renderer shows each name, or a
 * placeholder text when the value is null.
 */
package se.garravo.speedfeed.component.ui;

import java.awt.Component;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import se.garravo.speedfeed.organisation.Organisation;
import se.garravo.speedfeed.organisation.OrganisationFactory;
import se.garravo.speedfeed.register.ComponentFactory;
import se.garravo.speedfeed.resource.MediaResource;

public class OrganisationComboBox extends JComboBox {
    private static final long serialVersionUID = 1L;
    OrganisationFactory factory = (OrganisationFactory)ComponentFactory.get(
            OrganisationFactory.class.getName())
            ;
    public OrganisationComboBox() {
        final MediaResource resource =  (MediaResource)ComponentFactory.get(MediaResource.class.getName());
        
        setRenderer(new ListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                
                if (value == null) {
                	return new JLabel( " " + resource.getString("organisation.combobox.novalue"));
                }
                return new JLabel(" " + ((Organisation)value).getName());
            }
        });
        
        List<Organisation> sortedOrganisations = factory.getOrganisations();
        // Sorting uses String order, which is case-sensitive: the names Zeta and alpha come out as
        // Zeta then alpha, because capitals sort before lower-case letters.
        sortedOrganisations.sort(Comparator.comparing(Organisation::getName));
        
        setModel(new DefaultComboBoxModel() {
            private Organisation organisation;

            public int getSize() {
                return sortedOrganisations.size();
            }

            public Object getElementAt(int index) {
                return sortedOrganisations.get(index);
            }

            // A change event with both indices at -1 tells listeners that only the selection
            // moved; the JComboBox then notifies its action listeners.
            public void setSelectedItem(Object obj) {
                organisation = (Organisation)obj;
                fireContentsChanged(this, -1, -1);
            }

            public Object getSelectedItem() {
                return organisation;
            }
        });
    }
}
