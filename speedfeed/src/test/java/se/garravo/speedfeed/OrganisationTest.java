/*
 * Drives the organisation editor, the organisation chooser and the importers of older organisation
 * files through a running program. After each change it checks both the organisation list held by
 * OrganisationFactory and the settings file written to disk. Editor input goes through save, which
 * fills the three text fields and clicks Save. It returns a Runnable so a test can run it on the
 * event thread, or inside answerDialog when an error dialog is expected. Most tests start the
 * program with TestHome.settings and stop it in a finally block.
 */
package se.garravo.speedfeed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.garravo.speedfeed.batch.BatchFactory;
import se.garravo.speedfeed.batch.Job;
import se.garravo.speedfeed.client.ClientSettings;
import se.garravo.speedfeed.component.ActionPanel;
import se.garravo.speedfeed.component.OrganisationPanel;
import se.garravo.speedfeed.component.PrintPanel;
import se.garravo.speedfeed.component.ui.ActivityHeaderPanel;
import se.garravo.speedfeed.component.ui.OrganisationChooserForPrintPanel;
import se.garravo.speedfeed.component.ui.OrganisationEditorPanel;
import se.garravo.speedfeed.configuration.ConfigurationFactory;
import se.garravo.speedfeed.configuration.OldConfigImporter;
import se.garravo.speedfeed.organisation.Organisation;
import se.garravo.speedfeed.organisation.OrganisationFactory;
import se.garravo.speedfeed.register.ComponentFactory;
import stub.InvoiceServer;

class OrganisationTest {

	private static final String[] ONE = { "http://localhost:1/" };
	/**
	 * The live settings file, read again after each change to see what was written.
	 */
	private static final File SETTINGS = new File(TestHome.HOME, "settings.json");

	@TempDir
	File temp;

	private static List<Organisation> organisations() {
		return ((OrganisationFactory) ComponentFactory.get(OrganisationFactory.class.getName())).getOrganisations();
	}

	/**
	 * The ActionPanel inside the given tab panel, where editors and choosers are shown.
	 */
	private static ActionPanel sidePanel(Main main, Class<? extends JPanel> panel) {
		return TestHome.find(TestHome.find(main.getContentPane(), panel), ActionPanel.class);
	}

	/** Fills the editor that the side panel of the organisations tab shows, and presses Save. */
	private static Runnable save(Main main, String name, String userName, String installationCode) {
		return () -> {
			// The editor is looked up each time the Runnable runs; the text fields are taken in
			// found order as name, user name and installation code.
			OrganisationEditorPanel editor = TestHome.find(sidePanel(main, OrganisationPanel.class), OrganisationEditorPanel.class);
			List<JTextField> fields = TestHome.findAll(editor, JTextField.class);
			fields.get(0).setText(name);
			fields.get(1).setText(userName);
			fields.get(2).setText(installationCode);
			TestHome.button(editor, TestHome.text("save")).doClick();
		};
	}

	@Test
	void editorAddsChangesAndRemovesOrganisationsAndSettingsFollow() throws Exception {
		Main main = TestHome.start(TestHome.settings("true", ONE, ""));
		try {
			// Runs on the event thread, then settles so the table and the settings file are
			// updated before the checks.
			TestHome.edt(save(main, "Shop", "user1", "key1"));
			TestHome.settle();
			JTable table = TestHome.find(TestHome.find(main.getContentPane(), OrganisationPanel.class), JTable.class);
			assertEquals(1, table.getRowCount());
			// The file is pretty-printed with a space after each colon, which these contains
			// checks rely on.
			assertTrue(TestHome.read(SETTINGS).contains("\"userName\": \"user1\""));

			// With the row selected the editor changes that organisation, so saving with user2
			// replaces user1 rather than adding a second entry.
			TestHome.edt(() -> table.setRowSelectionInterval(0, 0));
			TestHome.edt(save(main, "Shop", "user2", "key1"));
			TestHome.settle();
			assertEquals(1, organisations().size());
			assertTrue(TestHome.read(SETTINGS).contains("\"userName\": \"user2\""));
			assertFalse(TestHome.read(SETTINGS).contains("user1"));

			TestHome.edt(() -> table.setRowSelectionInterval(0, 0));
			OrganisationPanel panel = TestHome.find(main.getContentPane(), OrganisationPanel.class);
			// The minus button asks for confirmation; Yes removes the selected organisation from
			// the list and from the file.
			TestHome.answerDialog(JOptionPane.YES_OPTION, TestHome.button(panel, "-")::doClick);
			TestHome.settle();
			assertTrue(organisations().isEmpty());
			assertFalse(TestHome.read(SETTINGS).contains("Shop"));
		} finally {
			TestHome.stop(main);
		}
	}

	@Test
	void incompleteOrDuplicateOrganisationsAreNotSaved() throws Exception {
		Main main = TestHome.start(TestHome.settings("true", ONE, "", "Shop:user1"));
		try {
			// A snapshot of the file, to show that none of the failing saves below writes to it.
			String before = TestHome.read(SETTINGS);
			// The error dialogs are answered with option 0; an empty name, user name or
			// installation code is each refused with its own text.
			assertEquals(TestHome.text("organisation.add.name.error"), TestHome.answerDialog(0, save(main, "", "u", "k")));
			assertEquals(TestHome.text("organisation.add.username.error"), TestHome.answerDialog(0, save(main, "n", "", "k")));
			assertEquals(TestHome.text("organisation.add.installation.code.error"),
					TestHome.answerDialog(0, save(main, "n", "u", "")));
			// Names are compared ignoring case, so sHOP is refused as a copy of Shop.
			assertEquals(TestHome.text("organisation.add.exists.error"), TestHome.answerDialog(0, save(main, "sHOP", "u", "k")));
			assertEquals(1, organisations().size());
			assertEquals(before, TestHome.read(SETTINGS));
		} finally {
			TestHome.stop(main);
		}

		// With two configurations and none chosen in the editor, saving asks for a choice and
		// nothing is added.
		main = TestHome.start(TestHome.settings("true", new String[] { "http://localhost:1/", "http://localhost:2/" }, ""));
		try {
			assertEquals(TestHome.text("organisation.configuration.choose.error"),
					TestHome.answerDialog(0, save(main, "n", "u", "k")));
			assertTrue(organisations().isEmpty());
		} finally {
			TestHome.stop(main);
		}
	}

	@Test
	void withSeveralOrganisationsTheBatchIsSentForTheChosenOne() throws Exception {
		InvoiceServer server = new InvoiceServer(0, new File(temp, "server"));
		String url = "http://localhost:" + server.getPort() + "/sync";
		Main main = TestHome.start(TestHome.settings("true", new String[] { url }, "", "Shop:user1", "Cafe:user2"));
		try {
			// Two files arrive with two organisations configured, so the jobs wait for an
			// organisation to be chosen.
			TestHome.pdf(new File(TestHome.PDF, "a.pdf"), 1);
			TestHome.pdf(new File(TestHome.PDF, "b.pdf"), 2);
			List<Job> jobs = ((BatchFactory) ComponentFactory.get(BatchFactory.class.getName())).getJobs();
			TestHome.waitFor(() -> jobs.size() == 2 && jobs.get(1).getMessage() != null);
			// The pause and settle let any dialog or panel change finish before the messages are
			// read.
			Thread.sleep(500);
			TestHome.settle();
			assertEquals(TestHome.text("organisation.multiple"), jobs.get(0).getMessage());
			assertEquals(Job.Status.NO_ORGANISATION, jobs.get(1).getStatus());

			OrganisationChooserForPrintPanel chooser = TestHome.find(sidePanel(main, PrintPanel.class),
					OrganisationChooserForPrintPanel.class);
			Runnable send = TestHome.button(chooser, TestHome.text("send"))::doClick;
			// Send with nothing chosen shows an error and leaves the job waiting.
			assertEquals(TestHome.text("organisation.choose.error"), TestHome.answerDialog(0, send));
			assertEquals(Job.Status.NO_ORGANISATION, jobs.get(0).getStatus());

			Organisation cafe = organisations().stream().filter(o -> o.getName().equals("Cafe")).findFirst().get();
			// Choosing Cafe and sending moves both waiting jobs to DONE under Cafe, and the server
			// keeps two files in user2's folder.
			TestHome.edt(() -> TestHome.find(chooser, JComboBox.class).setSelectedItem(cafe));
			TestHome.edt(send);
			TestHome.waitFor(() -> jobs.get(0).getStatus() == Job.Status.DONE && jobs.get(1).getStatus() == Job.Status.DONE);
			assertEquals(cafe, jobs.get(1).getBatch().getOrganisation());
			assertEquals(2, new File(temp, "server/user2").listFiles().length);
		} finally {
			server.stop();
			TestHome.stop(main);
		}
	}

	@Test
	void oldOrganisationsAreImportedOnce() throws Exception {
		// An old-style organisation file with an upper-case name lies beside the settings;
		// start-up imports it into the settings, and a file with .imported appended exists
		// afterwards.
		TestHome.home(TestHome.settings("true", ONE, ""));
		TestHome.write(new File(TestHome.HOME, "ORGS.json"),
				"[{\"configurationId\": \"c0\", \"name\": \"Old\", \"userName\": \"u\", \"installationCode\": \"k\"}]");
		TestHome.stop(TestHome.launch());
		assertTrue(new File(TestHome.HOME, "ORGS.json.imported").exists());
		assertTrue(TestHome.read(SETTINGS).contains("\"name\": \"Old\""));

		// A second start still finds one organisation, so the import did not run again.
		TestHome.stop(TestHome.launch());
		assertEquals(1, organisations().size());

		// The older XML format under user.home is read straight into ClientSettings; a second read
		// returns no organisations, so each old file is taken only once.
		File oldFolder = new File(System.getProperty("user.home"), "SpeedFeed");
		TestHome.delete(oldFolder);
		TestHome.write(new File(oldFolder, "config.xml"), "<config><configuration id=\"c0\" name=\"n\" url=\"u\" login-url=\"l\"/>"
				+ "<organisation configuration-id=\"c0\" name=\"Mac\" installation-code=\"k\" user-name=\"u\"/></config>");
		ClientSettings imported = OldConfigImporter.extractOrgsFromOldConfig();
		assertEquals("Mac", imported.getOrganisations().get(0).getName());
		assertEquals("c0", imported.getConfigurations().get(0).getId());
		assertTrue(OldConfigImporter.extractOrgsFromOldConfig().getOrganisations().isEmpty());
	}

	@Test
	void activityHeaderIconShowsABlankEditor() throws Exception {
		Main main = TestHome.start(TestHome.settings("true", ONE, "", "Shop:user1"));
		try {
			ActionPanel side = sidePanel(main, PrintPanel.class);
			// Another panel is flipped in first, so the editor found afterwards must come from the
			// icon press.
			TestHome.edt(() -> side.flipPanel(new JPanel()));
			JLabel icon = TestHome.find(TestHome.find(main.getContentPane(), ActivityHeaderPanel.class), JLabel.class);
			TestHome.edt(() -> icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
			OrganisationEditorPanel editor = TestHome.find(side, OrganisationEditorPanel.class);
			assertNotNull(editor);
			// The editor opens blank even though an organisation exists.
			assertEquals("", TestHome.find(editor, JTextField.class).getText());
		} finally {
			TestHome.stop(main);
		}
	}

	@Test
	void firstPrintDialogFlagIsStoredInSettings() throws Exception {
		Main main = TestHome.start(TestHome.settings("true", ONE, ""));
		try {
			((ConfigurationFactory) ComponentFactory.get(ConfigurationFactory.class.getName())).onUpdateRemoveDialogOnFirstPrint();
			// After the call the file holds the flag as the string "false".
			assertTrue(TestHome.read(SETTINGS).contains("\"removeDialogOnFirstPrint\": \"false\""));
		} finally {
			TestHome.stop(main);
		}
	}
}
