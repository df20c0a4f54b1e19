/*
 * Right-hand panel that shows one content panel at a time and swaps it in response to
 * notifications: an organisation editor, a chooser that assigns an organisation to a print batch,
 * or print information for a job. It starts with the editor when configuration allows several
 * organisations and with empty print information otherwise. Saves made in the editor or the
 * chooser are pushed on to listeners with this panel as sender.
 */
package se.garravo.speedfeed.component;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.garravo.speedfeed.Main;
import se.garravo.speedfeed.batch.Batch;
import se.garravo.speedfeed.batch.Job;
import se.garravo.speedfeed.component.ui.ActivityHeaderPanel;
import se.garravo.speedfeed.component.ui.OrganisationChooserForPrintPanel;
import se.garravo.speedfeed.component.ui.OrganisationEditorPanel;
import se.garravo.speedfeed.component.ui.PrintInformationPanel;
import se.garravo.speedfeed.component.ui.SpeedFeedFactoryAwarePanel;
import se.garravo.speedfeed.log.LogFile;
import se.garravo.speedfeed.notify.INotifyable;
import se.garravo.speedfeed.notify.IPushable;
import se.garravo.speedfeed.notify.NotifyFactory;
import se.garravo.speedfeed.organisation.Organisation;

public class ActionPanel extends SpeedFeedFactoryAwarePanel implements INotifyable, IPushable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance. The no-organisation dialog is shown only while this is 0, and
     * showing it raises the value, so the dialog appears once each time it is set to 0.
     */
    public static int popupCounter = 1;

    public ActionPanel() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));
        setOpaque(false);
        setPreferredSize(new Dimension(220, Integer.MAX_VALUE));
        add(getStartupPanel(), BorderLayout.CENTER);
    }

    public JPanel getStartupPanel() {
        if (getConfigurationFactory().multiAllowed()) {
            return createOrganisationEditorPanel(null);
        } else {
            return new PrintInformationPanel(null);
        }
    }

    /**
     * The sender and object checks are not exclusive, so when several match, the last flip wins.
     * An Organisation from any sender opens it in the editor, a null from OrganisationPanel opens
     * a blank editor, and any notification from ActivityHeaderPanel does the same.
     */
    @Override
    public void onNotify(final IPushable sender, final Object object) {
        // A selected organisation is shown in the editor.
        if (object instanceof Organisation) {
            flipPanel(createOrganisationEditorPanel((Organisation) object));
        }

        if (sender.getLookupName().equals(OrganisationPanel.class.getName())) {
            if (object == null) {
                flipPanel(createOrganisationEditorPanel(null));
            }
        }

        if (sender.getLookupName().equals(PrintPanel.class.getName())) {

            if (object instanceof Job) {
                Job job = (Job) object;

                // A job with no organisation needs one chosen. With none defined, the blank editor
                // is shown so the user can create one; otherwise a chooser is built for the job's
                // whole batch.
                if (job.getStatus().equals(Job.Status.NO_ORGANISATION)) {

                    System.out.println(getOrganisationFactory().getOrganisations());

                    if (getOrganisationFactory().getOrganisations().isEmpty()) {
                        flipPanel(createOrganisationEditorPanel(null));
                        if (popupCounter == 0) {
                            popupCounter++;
                            LogFile.errorMessage("There is no organisation");
                            JOptionPane.showConfirmDialog(null, getString("organisation.dialog.no.organisations"),
                                    getString("main.title"), JOptionPane.CLOSED_OPTION, JOptionPane.DEFAULT_OPTION,
                                    Main.icon);
                        }
                    } else {
                        OrganisationChooserForPrintPanel organisationChooserForPrintPanel = new OrganisationChooserForPrintPanel(
                                job.getBatch()) {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public void onSaveBatch(Batch batch) {
                                NotifyFactory.onPushNotification(ActionPanel.this, batch);
                            }

                        };
                        flipPanel(organisationChooserForPrintPanel);
                    }

                } else {
                    flipPanel(new PrintInformationPanel(job));
                }

            }
            // A null from PrintPanel resets the panel to empty print information.
            if (object == null) {
                flipPanel(new PrintInformationPanel(null));
            }
        }
        if (sender.getLookupName().equals(ActivityHeaderPanel.class.getName())) {
            flipPanel(createOrganisationEditorPanel(null));
        }
    }

    @Override
    public String getLookupName() {
        return ActionPanel.class.getName();
    }

    /**
     * Assumes the panel holds exactly one child at index 0, the current content. Removing and
     * adding alone does not re-lay out the panel, so validate and repaint are needed to make the
     * swap visible.
     */
    public void flipPanel(final JPanel panel) {
        remove(getComponent(0));
        add(panel, BorderLayout.CENTER);
        validate();
        repaint();
    }

    private OrganisationEditorPanel createOrganisationEditorPanel(final Organisation organisation) {
        return new OrganisationEditorPanel(organisation) {
            private static final long serialVersionUID = 1L;

            // After the saved organisation is pushed, the panel resets to a blank editor so the
            // next entry starts empty.
            @Override
            public void onSaveOrganisation(Organisation organisation) {
                NotifyFactory.onPushNotification(ActionPanel.this, organisation);
                ActionPanel.this.flipPanel(ActionPanel.this.createOrganisationEditorPanel(null));
            }
        };
    }

}
