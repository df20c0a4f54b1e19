package se.garravo.speedfeed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import se.garravo.speedfeed.notify.NotifyFactory;
import se.garravo.speedfeed.register.ComponentFactory;
import se.garravo.speedfeed.resource.MediaResource;

/**
 * The config home of the tests (user.home and speedfeed.homedir come from the surefire settings),
 * starting and stopping the program in it, and answering its dialogs.
 */
public final class TestHome {

	public static final File HOME = new File(System.getProperty("user.home"), "SpeedFeedTest");
	public static final File PDF = new File(HOME, "PDF");

	/** Empties the config home, all but the open log file, and the program's shared registries. */
	public static void reset() throws IOException {
		ComponentFactory.clear();
		NotifyFactory.onClear();
		HOME.mkdirs();
		for (File file : HOME.listFiles()) {
			if (!file.getName().equals("log.txt")) {
				delete(file);
			}
		}
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** settings.json with one configuration per url and organisations given as name:user. */
	public static String settings(String allowMulti, String[] urls, String logfileUrl, String... organisations) {
		StringBuilder json = new StringBuilder("{\"uni\": \" uni\", \"allowMulti\": \"" + allowMulti
				+ "\", \"buildTime\": \"now\", \"version\": \"1\", \"logfileUrl\": \"" + logfileUrl
				+ "\", \"configurations\": [");
		for (int i = 0; i < urls.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"id\": \"c" + i + "\", \"name\": \"conf" + i + "\", \"url\": \"" + urls[i] + "\"}");
		}
		json.append("], \"organisations\": [");
		for (int i = 0; i < organisations.length; i++) {
			String[] org = organisations[i].split(":");
			json.append(i == 0 ? "" : ",").append("{\"configurationId\": \"c0\", \"name\": \"" + org[0]
					+ "\", \"userName\": \"" + org[1] + "\", \"installationCode\": \"key\"}");
		}
		return json.append("]}").toString();
	}

	public static void write(File file, String content) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Empties the config home and writes settings.json there, when given. */
	public static void home(String settingsJson) throws IOException {
		reset();
		if (settingsJson != null) {
			write(new File(HOME, "settings.json"), settingsJson);
		}
	}

	/** Starts the program in the config home as Main.main does. */
	public static Main launch() throws IOException {
		ComponentFactory.clear();
		NotifyFactory.onClear();
		Main main = new Main();
		main.init();
		return main;
	}

	public static Main start(String settingsJson) throws IOException {
		home(settingsJson);
		return launch();
	}

	/** What closing the window does, but the exit: STOP to the print timer, the watch timer cancelled. */
	public static void stop(Main main) throws Exception {
		Method stopTimers = Main.class.getDeclaredMethod("stopTimers");
		stopTimers.setAccessible(true);
		stopTimers.invoke(main);
		main.dispose();
		// a dialog that a failed test left open
		for (Window window : Window.getWindows()) {
			JOptionPane pane = window instanceof JDialog && window.isShowing() ? find((JDialog) window, JOptionPane.class) : null;
			if (pane != null) {
				edt(() -> pane.setValue(JOptionPane.CLOSED_OPTION));
			}
		}
	}

	public static String text(String key) {
		return ((MediaResource) ComponentFactory.get(MediaResource.class.getName())).getString(key);
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
		}
	}

	/** Lets the event queue run what was queued on it. */
	public static void settle() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** Runs the action on the event thread, as a user's click runs. */
	public static void edt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/**
	 * Runs the action on the event thread, where it opens a modal dialog, and answers that dialog
	 * with the option. Returns the dialog's message.
	 */
	public static String answerDialog(int option, Runnable action) throws Exception {
		AtomicReference<String> message = new AtomicReference<>();
		Thread answer = new Thread(() -> {
			try {
				message.set(answerDialog(option));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		answer.start();
		edt(action);
		answer.join();
		return message.get();
	}

	/** Waits for a modal dialog that something else opened and answers it with the option. */
	public static String answerDialog(int option) throws InterruptedException {
		AtomicReference<JOptionPane> pane = new AtomicReference<>();
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					pane.set(find((JDialog) window, JOptionPane.class));
					return pane.get() != null;
				}
			}
			return false;
		});
		// a dialog opened off the event thread shows before its modal loop starts, and an answer
		// given before that is lost
		Thread.sleep(500);
		try {
			SwingUtilities.invokeAndWait(() -> pane.get().setValue(option));
		} catch (InvocationTargetException e) {
			throw new AssertionError(e);
		}
		return String.valueOf(pane.get().getMessage());
	}

	/** The components of the type below the container, depth first. */
	public static <T> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(findAll((Container) component, type));
			}
		}
		return found;
	}

	public static <T> T find(Container container, Class<T> type) {
		List<T> found = findAll(container, type);
		return found.isEmpty() ? null : found.get(0);
	}

	public static JButton button(Container container, String text) {
		for (JButton button : findAll(container, JButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		return null;
	}

	public static File pdf(File file, int pages) throws IOException {
		file.getParentFile().mkdirs();
		try (PDDocument document = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				document.addPage(new PDPage());
			}
			document.save(file);
		}
		return file;
	}
}
