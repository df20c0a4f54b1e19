/*
 * Swing entry point for the PDF printing client. main copies any .pdf arguments into the PDF
 * folder under the user's home directory, then init builds the window. init registers factories
 * and notification routes, picks a locale from language.properties, parses the configuration and
 * stops if none is found. It then lays out the tabs and a drop area, and starts a one-second
 * NewPdfTask timer. The frame answers NewPdfTask notifications by coming to the front and
 * refreshing the print panel, and its close handler can ask for confirmation before stopping the
 * timer and exiting.
 */
package se.garravo.speedfeed;

import com.install4j.api.launcher.StartupNotification;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.garravo.speedfeed.batch.BatchFactory;
import se.garravo.speedfeed.client.ClientSettings;
import se.garravo.speedfeed.component.MenuBar;
import se.garravo.speedfeed.component.OrganisationPanel;
import se.garravo.speedfeed.component.PrintPanel;
import se.garravo.speedfeed.configuration.ConfigurationFactory;
import se.garravo.speedfeed.json.parser.ConfigurationParser;
import se.garravo.speedfeed.log.LogFile;
import se.garravo.speedfeed.notify.INotifyable;
import se.garravo.speedfeed.notify.IPushable;
import se.garravo.speedfeed.notify.Message;
import se.garravo.speedfeed.notify.NotifyFactory;
import se.garravo.speedfeed.organisation.OrganisationFactory;
import se.garravo.speedfeed.register.ComponentFactory;
import se.garravo.speedfeed.register.ComponentRegistrator;
import se.garravo.speedfeed.resource.MediaResource;
import se.garravo.speedfeed.task.pdf.DragListener;
import se.garravo.speedfeed.task.pdf.NewPdfTask;

public class Main extends JFrame implements INotifyable, IPushable {

	private static final long serialVersionUID = 1L;

	/**
	 * Read and lowercased once when the class loads. isMac and isWindows do substring checks
	 * against this value.
	 */
	private static String OS = System.getProperty("os.name").toLowerCase();
	private static MediaResource resource;

	/**
	 * Assigned at the start of init, so it is null until init runs.
	 */
	public static LogFile log;

	/**
	 * Filled from the environment configuration only after the configuration has loaded without
	 * error.
	 */
	public static String version;

	public static boolean isMac() {
		return (OS.contains("mac"));
	}

	public static boolean isWindows() {
		return (OS.contains("windows"));
	}

	/**
	 * Assigned only after the configuration loads, so the configuration-error dialogs earlier in
	 * init are shown with a null icon.
	 */
	public static ImageIcon icon;

	private JTabbedPane tabs;
	private PrintPanel printPanel;
	private ConfigurationFactory configurationFactory;
	private Timer pdfTaskTimer;
	private OrganisationPanel organisationPanel;
	private MenuBar menu;

	private static final Logger logger = LogManager.getLogger(Main.class);

	/**
	 * The order of steps matters. Factories and notification routes are set up first, then locale
	 * and resources, then the configuration, and the window is built only if a configuration
	 * exists.
	 */
	public void init() throws IOException {

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Main.log = new LogFile();

		final ConfigurationParser configurationParser = new ConfigurationParser();

		final BatchFactory batchFactory = new BatchFactory();
		// Registering the BatchFactory lets the close handler fetch this same instance later
		// through ComponentFactory, using its class name.
		new ComponentRegistrator(batchFactory);

		final OrganisationFactory organisationFactory = new OrganisationFactory();

		configurationFactory = new ConfigurationFactory();

		new ComponentRegistrator(organisationFactory);
		new ComponentRegistrator(configurationFactory);

		// tell operating system who should get a notification when pdf file is
		// dropped on dock symbol
		StartupNotification.registerStartupListener(new StartupListener());

		// define who is allowed to communicate with each other

		NotifyFactory.onRegisterNotifier(configurationParser, organisationFactory);
		// Routes are registered once in each direction, so the parser and each factory can notify
		// one another.
		NotifyFactory.onRegisterNotifier(organisationFactory, configurationParser);
		NotifyFactory.onRegisterNotifier(configurationParser, configurationFactory);
		NotifyFactory.onRegisterNotifier(configurationFactory, configurationParser);

		Locale locale;
		ClientSettings clientSettings;
		try {

			Properties langProperties = getLanguageProperties();

			// An unreadable or empty file and a missing language key both fall back to Swedish.
			// For example, language=en gives new Locale("en").
			if (langProperties.isEmpty() && langProperties.getProperty("language") == null) {
				locale = new Locale("sv"); // fall back
			} else {
				if (langProperties.getProperty("language") == null) {
					locale = new Locale("sv"); // fallback
				} else {
					locale = new Locale(langProperties.getProperty("language"));
				}

			}

			logger.info("ClientSettings  language {}" , locale.getLanguage());

			resource = new MediaResource("se.garravo.speedfeed.resource.media");
			// The locale is set before any getString call, so every later label and dialog uses
			// the chosen language.
			resource.setLocale(locale);

			JOptionPane.setDefaultLocale(locale);

			new ComponentRegistrator(resource);

			clientSettings = configurationParser.parse();

			// The emptiness check reads configurationFactory rather than clientSettings. If it is
			// empty, init returns before any window or timer exists.
			if (configurationFactory.getConfigurations().isEmpty()) {
				JOptionPane.showConfirmDialog(null, resource.getString("main.configuration.error"),
						resource.getString("main.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.DEFAULT_OPTION, icon);
				return;
			}
		} catch (Exception e) {
			logger.error(" Exception " + e.getMessage());

			JOptionPane.showConfirmDialog(null, resource.getString("main.configuration.error"),
					resource.getString("main.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.DEFAULT_OPTION, icon);
			// configuration could not be loaded, then stop application.
			return; // stop here
		}

		version = configurationFactory.getEnvironmentConfiguration().getVersion();

		menu = new MenuBar();
		setJMenuBar(menu.menuBar);

		// Only written to the log. In development mode this is "DevelopmentVersion".
		String versionFromCompiler = Install4jAdapter.getCompilerVariable("speedfeed.version");

		Main.log.debugMessage("Printer version: " + versionFromCompiler);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {

				boolean close = true;

				BatchFactory batchFactory = (BatchFactory) ComponentFactory.get(BatchFactory.class.getName());
				// Pending jobs always trigger a confirmation. Without them, a confirmation is
				// shown only on macOS.
				if (batchFactory.hasUnprintedJobs()) {
					int i = JOptionPane.showConfirmDialog(null, resource.getString("main.close.working.error"),
							resource.getString("main.title"), JOptionPane.YES_NO_OPTION, JOptionPane.DEFAULT_OPTION,
							icon);
					// Only an explicit No keeps the window open. Dismissing the dialog returns
					// CLOSED_OPTION, so close stays true.
					if (i == JOptionPane.NO_OPTION) {
						close = false;
					}
				} else {
					// if we have a mac, then also ask if user really wants to
					// close down.
					if (isMac()) {
						int i = JOptionPane.showConfirmDialog(null, resource.getString("main.close.message"),
								resource.getString("main.title"), JOptionPane.YES_NO_OPTION, JOptionPane.DEFAULT_OPTION,
								icon);
						if (i == JOptionPane.NO_OPTION) {
							close = false;
						}
					}
				}

				if (close) {
					// The timer is stopped before exit so that listeners receive the STOP message
					// first.
					stopTimers();
					setVisible(false);
					dispose();
					System.exit(0);
				}
			}
		});

		setResizable(true);
		// Without DO_NOTHING_ON_CLOSE the frame would close on its own, and the listener above
		// could not cancel the close.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		setMinimumSize(new Dimension(800, 450));
		setPreferredSize(new Dimension(800, 450));

		// The text is appended to the title, and it stays empty when there are no client settings
		// or no uni value.
		String uni = "";
		if (clientSettings != null) {
			if (clientSettings.getUni() != null) {
				uni = clientSettings.getUni();
			}
		}

		this.setTitle(resource.getString("main.title") + uni);

		// The icon path comes from the resource bundle key, so the classpath lookup depends on the
		// bundle entry.
		icon = new ImageIcon(getClass().getResource(resource.getString("icon.main")));
		setIconImage(new ImageIcon(getClass().getResource(resource.getString("icon.main"))).getImage());
		setLayout(new FlowLayout());

		printPanel = new PrintPanel();
		organisationPanel = new OrganisationPanel();

		organisationPanel.setPreferredSize(new Dimension(100, 300));

		tabs = new JTabbedPane();
		tabs.setBorder(new EmptyBorder(10, 14, 10, 14));
		// The invoices tab sits at index 1 only when this tab is added. The index check in onNotify
		// relies on that.
		if (configurationFactory.multiAllowed()) {
			tabs.addTab(resource.getString("organisations"), organisationPanel);
		}
		tabs.addTab(resource.getString("invoices"), printPanel);

		// A click on the tab strip gives keyboard focus to the print panel whenever it is the
		// selected tab.
		tabs.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (tabs.getSelectedComponent() == printPanel) {
					printPanel.requestFocus();
				}
			}

		});

		add(tabs);

		JPanel dndPanel = new JPanel();
		JLabel dndLabel = new JLabel("Drag PDF files here");

		dndPanel.add(dndLabel);

		add(dndPanel);

		// The label and the resource bundle are handed to the drop handler along with the root
		// pane.
		DragListener dragListener = new DragListener(this.getRootPane(), dndLabel, resource);

		// The drop target covers the whole frame, not only the label panel.
		new DropTarget(this, dragListener);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		// setMinimumSize has already enlarged the frame to 800x450. On a 1920x1080 screen this
		// gives x = 960 - 400 = 560 and y = 540 - 225 = 315.
		int x = (int) ((dim.getWidth() / 2) - this.getWidth() / 2);
		int y = (int) ((dim.getHeight() / 2) - this.getHeight() / 2);
		this.setLocation(x, y);

		setVisible(true);

		NewPdfTask task = new NewPdfTask();
		this.pdfTaskTimer = new Timer();
		// The first run is immediate, then it repeats every 1000 ms on the Timer's own background
		// thread.
		this.pdfTaskTimer.schedule(task, 0l, 1000l);

		// Associate this with print panel (from this send event to print panel)
		NotifyFactory.onRegisterNotifier(this, printPanel);
		NotifyFactory.onRegisterNotifier(printPanel, this);
		NotifyFactory.onRegisterNotifier(task, printPanel);
		// The task notifies both the print panel and this frame. The frame's notification is what
		// triggers onNotify.
		NotifyFactory.onRegisterNotifier(task, this);

		NotifyFactory.onRegisterNotifier(organisationFactory, organisationPanel);

		NotifyFactory.onRegisterNotifier(organisationPanel, configurationParser);

		this.pack();
		this.requestFocus();

	}

	/**
	 * STOP is pushed to the components registered to receive from this frame, such as the print
	 * panel. Then the timer is cancelled and its queue purged.
	 */
	private void stopTimers() {

		NotifyFactory.onPushNotification(this, new Message(Message.MessageType.STOP));
		this.pdfTaskTimer.cancel();
		this.pdfTaskTimer.purge();

	}

	/**
	 * Arguments ending in ".pdf" (case-sensitive) are copied before the window is built.
	 */
	public static void main(String[] args) throws IOException {

		System.out.println(" main " + args.length);

		for (int i = 0; i < args.length; i++) {

			System.out.println(" args " + args[i]);

			File f = new File(args[i]);

			String path = f.getPath();

			if (path.endsWith(".pdf")) {
				copyFiles(path);
			}

		}

		Main main = new Main();
		main.init();

	}

	/**
	 * Backslashes are turned into slashes so that splitting yields the file name. For example,
	 * C:\docs\a.pdf becomes a.pdf, which is written to <user.home>/<homedir>/PDF/a.pdf. An
	 * existing file with that name is overwritten.
	 */
	public static void copyFiles(String path) throws IOException {

		String normalizedPath = path.replace("\\", "/");

		String[] pathParts = normalizedPath.split("/");

		File file = new File(System.getProperty("user.home") +"/"+ Install4jAdapter.getSpeedfeedHomedir() + "/PDF");
		String dir = System.getProperty("user.home") +"/"+ Install4jAdapter.getSpeedfeedHomedir() + "/PDF/" + pathParts[pathParts.length - 1];

		if (!file.exists()) {
			// mkdir creates only the last directory level, and its result is not checked.
			file.mkdir(); // make sure the directory exists.
		}

		FileChannel source = null;
		FileChannel destination = null;
		try {

			source = new FileInputStream(path).getChannel();
			destination = new FileOutputStream(dir).getChannel();
			// The whole source is copied in a single transferFrom call starting at position 0.
			destination.transferFrom(source, 0, source.size());

		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}

	}

	/**
	 * Reads <user.home>/<homedir>/language.properties. On an IOException it returns empty
	 * properties, which init treats as the Swedish fallback.
	 */
	private Properties getLanguageProperties() {

		// get language properties
		String fileName = Install4jAdapter.getSpeedfeedHomedir() + "/" + "language.properties";

		Properties properties = new Properties();
		try {
			FileReader reader = new FileReader(
					new File(System.getProperty("user.home") + "/" + fileName));

			properties.load(reader);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return properties;

	}

	/**
	 * Briefly setting always-on-top raises the window above others. Resetting it afterwards
	 * restores normal stacking.
	 */
	private void onFocus() {
		setAlwaysOnTop(true);
		toFront();
		repaint();
		requestFocus();
		setAlwaysOnTop(false);

	}

	@Override
	public void onNotify(IPushable pushable, Object object) {
		if (pushable.getLookupName().equals(NewPdfTask.class.getName())) {
			this.onFocus();
			if (configurationFactory.getEnvironmentConfiguration() != null
					&& configurationFactory.getEnvironmentConfiguration().isMultiAllowed()) {
				tabs.setSelectedIndex(1);
			}
			printPanel.repaintAndRetainTable();
		}

	}

	@Override
	public String getLookupName() {
		// Returns the class name, which is the same kind of key onNotify compares against.
		return Main.class.getName();
	}

}
