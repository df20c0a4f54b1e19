/*
 * Starts the program with settings built by TestHome and checks the window it opens: the title,
 * the tabs and their language, the About dialog, that closing can be refused while jobs remain,
 * and the configuration-error dialog when the settings file is missing or names no server URL.
 * Dialogs are answered through TestHome.answerDialog, and their text is compared.
 */
package se.garravo.speedfeed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import se.garravo.speedfeed.batch.BatchFactory;
import se.garravo.speedfeed.batch.Job;
import se.garravo.speedfeed.register.ComponentFactory;

class MainTest {

	private static final String[] URL = { "http://localhost:1/" };

	@Test
	void startOpensTheWindowWithTheUniTitleAndBothTabsInSwedish() throws Exception {
		// Without a language file the tab titles come out in Swedish.
		Main main = TestHome.start(TestHome.settings("true", URL, ""));
		try {
			// The title is the main.title text followed by " uni".
			assertEquals(TestHome.text("main.title") + " uni", main.getTitle());
			JTabbedPane tabs = TestHome.find(main.getContentPane(), JTabbedPane.class);
			assertEquals(2, tabs.getTabCount());
			assertEquals("Organisationer", tabs.getTitleAt(0));
			assertEquals("Fakturor", tabs.getTitleAt(1));
		} finally {
			TestHome.stop(main);
		}
	}

	@Test
	void languageEnAndNoMultiGiveOneEnglishTab() throws Exception {
		// The folder is prepared first and the language file is added before launch, so the file
		// is there when the program starts.
		TestHome.home(TestHome.settings("false", URL, ""));
		TestHome.write(new File(TestHome.HOME, "language.properties"), "language=en\n");
		Main main = TestHome.launch();
		try {
			JTabbedPane tabs = TestHome.find(main.getContentPane(), JTabbedPane.class);
			assertEquals(1, tabs.getTabCount());
			assertEquals("Invoices", tabs.getTitleAt(0));
		} finally {
			TestHome.stop(main);
		}
	}

	@Test
	void aboutShowsTheVersionAndClosingWithUnprintedJobsCanBeRefused() throws Exception {
		Main main = TestHome.start(TestHome.settings("true", URL, ""));
		try {
			// The first item of the first menu opens the About dialog with the version text.
			JMenuItem about = main.getJMenuBar().getMenu(0).getItem(0);
			assertEquals("Application Version test", TestHome.answerDialog(JOptionPane.OK_OPTION, about::doClick));

			((BatchFactory) ComponentFactory.get(BatchFactory.class.getName())).getJobs().add(new Job());
			// A fresh Job in the list counts as unfinished, so closing asks first; answering No
			// keeps the window displayable.
			assertEquals(TestHome.text("main.close.working.error"), TestHome.answerDialog(JOptionPane.NO_OPTION,
					() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING))));
			assertTrue(main.isDisplayable());
		} finally {
			TestHome.stop(main);
		}
	}

	@Test
	void withoutSettingsTheConfigurationErrorDialogShowsAndNoWindowOpens() throws Exception {
		// as at the program's start, before any text resource was loaded
		Field resource = Main.class.getDeclaredField("resource");
		// setAccessible is needed because the field is not public, and null works as the target
		// only because the field is static.
		resource.setAccessible(true);
		resource.set(null, null);
		AtomicReference<Main> main = new AtomicReference<>();
		String message = TestHome.answerDialog(JOptionPane.OK_OPTION, () -> {
			try {
				// No settings file is written here, so start-up stops at the configuration error.
				TestHome.home(null);
				// old organisations wait for their import until there is a settings.json
				TestHome.write(new File(TestHome.HOME, "orgs.json"), "[]");
				main.set(TestHome.launch());
			} catch (Exception e) {
				// Wrapping lets a checked exception from the setup fail the test from inside the
				// Runnable.
				throw new AssertionError(e);
			}
		});
		assertEquals(TestHome.text("main.configuration.error"), message);
		// No window is shown, no menu bar is built, and orgs.json is left unimported.
		assertFalse(main.get().isVisible());
		assertNull(main.get().getJMenuBar());
		assertFalse(new File(TestHome.HOME, "orgs.json.imported").exists());
	}

	@Test
	void settingsWithoutConfigurationGiveTheConfigurationErrorDialog() throws Exception {
		AtomicReference<Main> main = new AtomicReference<>();
		String message = TestHome.answerDialog(JOptionPane.OK_OPTION, () -> {
			try {
				// An empty URL array gives settings with no configuration.
				main.set(TestHome.start(TestHome.settings("true", new String[0], "")));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(TestHome.text("main.configuration.error"), message);
		assertFalse(main.get().isVisible());
	}
}
