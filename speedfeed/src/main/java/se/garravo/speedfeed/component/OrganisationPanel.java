/*
 * Lists the organisations of the OrganisationFactory from ComponentFactory in a sortable
 * single-selection table, with an ActionPanel to the east and + and - buttons below. Selecting a
 * row pushes that Organisation to listeners. Clearing the selection or pressing + pushes null, and
 * a confirmed removal pushes a DELETE Message. The table model and renderer read the factory's
 * list on each call, so after a change repaintTable only has to refresh the view. Any notification
 * this panel receives just triggers that refresh.
 */
package se.garravo.speedfeed.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import se.garravo.speedfeed.Main;
import se.garravo.speedfeed.component.ui.SpeedFeedFactoryAwarePanel;
import se.garravo.speedfeed.component.ui.StripedJTable;
import se.garravo.speedfeed.notify.INotifyable;
import se.garravo.speedfeed.notify.IPushable;
import se.garravo.speedfeed.notify.Message;
import se.garravo.speedfeed.notify.NotifyFactory;
import se.garravo.speedfeed.organisation.Organisation;
import se.garravo.speedfeed.organisation.OrganisationFactory;
import se.garravo.speedfeed.register.ComponentFactory;
import se.garravo.speedfeed.resource.MediaResource;

/**
 * A panel showing all registered organisations that has been added by the user
 */
public class OrganisationPanel extends SpeedFeedFactoryAwarePanel implements INotifyable, IPushable {

    private static final long serialVersionUID = 1L;

    /**
     * Taken from ComponentFactory in the constructor. The table model, renderer and remove button
     * all reach the organisations through getOrganisations on every call.
     */
    private OrganisationFactory organisationFactory;

    private JTable table;

    JScrollPane scrollPane;

    private MediaResource resource = (MediaResource) ComponentFactory.get(MediaResource.class.getName());

    private static final int hgap = 10;
    private static final int vgap = 4;
    private JButton removeButton;
    private JButton addButton;

    /**
     * The factory must be looked up before setupUi, since the table model built there reads from
     * it.
     */
    public OrganisationPanel() {
        organisationFactory = (OrganisationFactory) ComponentFactory.get(OrganisationFactory.class.getName());
        setupUi();
    }

    private void setupTable() {
        table = new StripedJTable(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

        	// Column titles are resolved once, when the model is built.
        	String[] headers = {getString("name"), getString("username"), getString("installation.code")};

            @Override
            public int getColumnCount() {
                return headers.length;
            }

            @Override
            public String getColumnName(final int column) {
                return headers[column];
            }

            @Override
            public int getRowCount() {
                return organisationFactory.getOrganisations().size();
            }

            @Override
            public Object getValueAt(final int row, final int column) {
                // Every column returns the whole Organisation, and OrganisationCellRenderer picks
                // the field. For example, row 1 column 2 shows the second organisation's
                // installation code.
                return organisationFactory.getOrganisations().get(row);
            }
        });
        table.setOpaque(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setDefaultRenderer(new HeaderRenderer(table));
        table.setDefaultRenderer(Object.class, new OrganisationCellRenderer(table));
        table.setShowGrid(false);
        // With a sorter, selected rows are view indices. The listeners below read through
        // table.getValueAt, which maps view to model, so a sorted table still yields the clicked
        // organisation.
        table.setAutoCreateRowSorter(true);

        JViewport view = new JViewport();
        view.setView(table);
        scrollPane = new JScrollPane();
        scrollPane.setViewport(view);
        scrollPane.setOpaque(false);
        JPanel scrollPaneContainer = new JPanel(new BorderLayout());
        scrollPaneContainer.add(scrollPane, BorderLayout.CENTER);
        scrollPaneContainer.setOpaque(false);
        scrollPaneContainer.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(scrollPaneContainer, BorderLayout.CENTER);

        // Selecting a row pushes its organisation and enables removal; losing the selection (row
        // -1) pushes null and disables it. This relies on removeButton, which is created later in
        // setupUi.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                int row = table.getSelectedRow();
                Organisation org;
                if (row != -1) {
                    org = (Organisation) table.getValueAt(row, 0);
                    NotifyFactory.onPushNotification(OrganisationPanel.this, org);
                    removeButton.setEnabled(true);
                } else {
                    table.clearSelection();
                    NotifyFactory.onPushNotification(OrganisationPanel.this, null);
                    removeButton.setEnabled(false);
                }
            }
        });
        table.setOpaque(false);
    }

    /**
     * Counts the factory's current list, not the table's view.
     */
    public int getRowCount() {
        return organisationFactory.getOrganisations().size();
    }

    /**
     * Order matters: the table must exist before the buttons whose listeners read it. The
     * selection listener also refers to removeButton, which exists only after
     * setupAddRemoveButtons has run.
     */
    private void setupUi() {
        setOpaque(false);
        setLayout(new BorderLayout(hgap, vgap));
        setBorder(new EmptyBorder(4, 10, 10, 10));
        setupTable();
        setupActionPanel();
        setupAddRemoveButtons();
    }

    private void setupAddRemoveButtons() {

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttons.setMinimumSize(new Dimension(0, 0));
        buttons.setBorder(BorderFactory.createEmptyBorder());
        buttons.setOpaque(false);
        addButton = new JButton("+");
        removeButton = new JButton("-");
        // Starts disabled because nothing is selected yet; the selection listener toggles it.
        removeButton.setEnabled(false);
        buttons.add(addButton);
        buttons.add(removeButton);

        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Removes only after a yes in the confirmation dialog, deleting from the factory's
                // list directly. It then queues a refresh and pushes a DELETE message with empty
                // text.
                int row = table.getSelectedRow();
                Organisation org;

                if (row != -1) {
                    org = (Organisation) table.getValueAt(row, 0);
                    int i = JOptionPane.showConfirmDialog(null, getString("organisation.remove.alert"), getString("main.title"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.DEFAULT_OPTION, Main.icon);
                    if (i == JOptionPane.YES_OPTION) {
                        organisationFactory.getOrganisations().remove(org);
                        repaintTable();
                        Message message = new Message("", Message.MessageType.DELETE);
                        NotifyFactory.onPushNotification(OrganisationPanel.this, message);
                    }
                }
            }
        });

        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Clearing the selection may already push null through the selection listener. The
                // explicit push makes sure listeners get null even when nothing was selected, so a
                // blank editor appears.
                table.clearSelection();
                NotifyFactory.onPushNotification(OrganisationPanel.this, null);
            }
        });

        add(buttons, BorderLayout.SOUTH);
    }

    private void setupActionPanel() {
        ActionPanel actionPanel = new ActionPanel();
        NotifyFactory.onRegisterNotifier(this, actionPanel);
        // Registers notifier links between this panel and the ActionPanel, and between the
        // ActionPanel and the organisation factory.
        NotifyFactory.onRegisterNotifier(actionPanel, getOrganisationFactory());

        add(actionPanel, BorderLayout.EAST);
    }

    /**
     * Renders each cell through the table's String renderer. It shows the column's field of the
     * Organisation value with a leading space and a transparent background, so the striped table
     * shows through.
     */
    class OrganisationCellRenderer implements TableCellRenderer {

        private final TableCellRenderer renderer;

        public OrganisationCellRenderer(final JTable table) {
            this.renderer = table.getDefaultRenderer(String.class);
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                       final boolean hasFocus, final int row, final int column) {

            // A null value, or a column beyond 2, renders as a single space.
            String displayValue = "";
            if (value != null) {
                Organisation organisation = (Organisation) value;
                switch (column) {
                    case 0:
                        displayValue = organisation.getName();
                        break;
                    case 1:
                        displayValue = organisation.getUserName();
                        break;
                    case 2:
                        displayValue = organisation.getInstallationCode();
                        break;
                    default:
                        break;
                }
            }

            final Component tableCellRendererComponent = this.renderer.getTableCellRendererComponent(table, " " + displayValue,
                                                                                                     isSelected, hasFocus, row,
                                                                                                     column);
            if (tableCellRendererComponent instanceof JComponent) {
                ((JComponent) tableCellRendererComponent).setOpaque(false);
                // On Windows, a focused cell turns off the table's focusability and makes selected
                // text red. Both are table-wide settings that stay in place after this cell is
                // drawn.
                if (Main.isWindows()) {
                    if (hasFocus) {
                        table.setFocusable(false);
                        table.setSelectionForeground(Color.RED);
                    }
                }
            }
            return tableCellRendererComponent;
        }

        public void validate() {
        }

        public void revalidate() {
        }

        protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        }

        public final void repaint() {
        }

        public final void repaint(final int x, final int y, final int width, final int height) {
        }
    }

    /**
     * Runs on the event dispatch thread via invokeLater. Clearing the selection may fire the
     * selection listener, which pushes null and disables removal. Calling
     * setAutoCreateRowSorter(true) again installs a fresh sorter for the changed row count and
     * drops any sort order.
     */
    public void repaintTable() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                OrganisationPanel.this.table.clearSelection();
                OrganisationPanel.this.table.updateUI();
                OrganisationPanel.this.table.setAutoCreateRowSorter(true);
                OrganisationPanel.this.table.repaint();
            }
        });
    }

    /**
     * Any notification, whatever the sender or object, only refreshes the table.
     */
    @Override
    public void onNotify(final IPushable sender, final Object object) {
        repaintTable();
    }

    @Override
    public String getLookupName() {
        return OrganisationPanel.class.getName();
    }

}
