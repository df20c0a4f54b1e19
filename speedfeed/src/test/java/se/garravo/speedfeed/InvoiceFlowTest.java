/*
 * End-to-end tests that start the whole program through TestHome and follow files into jobs. A PDF
 * that appears in the watch folder becomes a Job in the shared list of the BatchFactory registered
 * with ComponentFactory, is uploaded to an InvoiceServer, and ends as DONE, WARNING or ERROR,
 * after which finished jobs leave the table. Further tests feed files in by drag and drop, by the
 * command line and through StartupListener, and send the log file. Jobs are found by their index
 * in that shared list, so the helpers record its size before a file is added. Started programs are
 * stopped in finally blocks.
 */
package se.garravo.speedfeed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.garravo.speedfeed.batch.BatchFactory;
import se.garravo.speedfeed.batch.Job;
import se.garravo.speedfeed.component.ActionPanel;
import se.garravo.speedfeed.component.PrintPanel;
import se.garravo.speedfeed.component.ui.OrganisationEditorPanel;
import se.garravo.speedfeed.configuration.ConfigurationFactory;
import se.garravo.speedfeed.log.LogfileSender;
import se.garravo.speedfeed.register.ComponentFactory;
import se.garravo.speedfeed.resource.MediaResource;
import se.garravo.speedfeed.task.pdf.DragListener;
import stub.InvoiceServer;

class InvoiceFlowTest {

	@TempDir
	File temp;

	/**
	 * Fetched from the registry on every call and never cached, so it reads the BatchFactory that
	 * the running program registered.
	 */
	private static List<Job> jobs() {
		return ((BatchFactory) ComponentFactory.get(BatchFactory.class.getName())).getJobs();
	}

	private Job nextJob(String name, byte[] content) throws Exception {
		// The new job is expected at the list's current size. The file is written in the temp
		// folder and moved in once fully written, and the wait ends when that job reaches an end
		// status.
		int index = jobs().size();
		TestHome.PDF.mkdirs();
		Files.move(Files.write(new File(temp, name).toPath(), content), new File(TestHome.PDF, name).toPath());
		List<Job.Status> ended = List.of(Job.Status.DONE, Job.Status.WARNING, Job.Status.ERROR);
		TestHome.waitFor(() -> jobs().size() > index && ended.contains(jobs().get(index).getStatus()));
		return jobs().get(index);
	}

	@Test
	void pdfInTheWatchFolderIsUploadedAndTheServersAnswerSetsTheStatus() throws Exception {
		// The URL uses the port the server reports; stored files land in server/user1 for the
		// organisation given below.
		InvoiceServer server = new InvoiceServer(0, new File(temp, "server"));
		String url = "http://localhost:" + server.getPort() + "/sync";
		Main main = TestHome.start(TestHome.settings("true", new String[] { url }, "", "Shop:user1"));
		try {
			byte[] invoice = Files.readAllBytes(TestHome.pdf(new File(temp, "invoice.pdf"), 1).toPath());

			// a PDF still being written stays in the watch folder; once closed, all of it is sent
			File writing = new File(TestHome.PDF, "a.pdf");
			TestHome.PDF.mkdirs();
			try (OutputStream out = new FileOutputStream(writing)) {
				out.write(invoice, 0, 10);
				// Two and a half seconds with only ten bytes written and the stream still open;
				// the file must still be there, so it was not taken while incomplete.
				Thread.sleep(2500);
				assertTrue(writing.exists());
				out.write(invoice, 10, invoice.length - 10);
			}
			// Closing the stream lets the file be picked up; there must be exactly one job, and it
			// must end DONE.
			TestHome.waitFor(() -> jobs().size() == 1 && jobs().get(0).getStatus() == Job.Status.DONE);
			Job done = jobs().get(0);
			// Once the file is sent, it is removed from the watch folder.
			TestHome.waitFor(() -> !done.getFile().exists());
			assertEquals(Job.Status.DONE, done.getStatus());
			assertEquals("Invoice received", done.getHeader());
			assertTrue(done.getResponse().contains("Stored the invoice"));
			File[] stored = new File(temp, "server/user1").listFiles();
			assertEquals(1, stored.length);
			// The stored copy equals the whole invoice, so nothing was sent from the first ten
			// bytes alone.
			assertArrayEquals(invoice, Files.readAllBytes(stored[0].toPath()));

			// The same invoice sent a second time ends in WARNING, and text that is not a PDF ends
			// in ERROR.
			assertEquals(Job.Status.WARNING, nextJob("b.pdf", invoice).getStatus());
			assertEquals(Job.Status.ERROR, nextJob("c.pdf", "text".getBytes()).getStatus());

			server.stop();
			// With the server down the upload fails, giving ERROR with the print-error text as
			// message.
			Job failed = nextJob("d.pdf", invoice);
			assertEquals(Job.Status.ERROR, failed.getStatus());
			assertEquals(TestHome.text("print.panel.job.print.error"), failed.getMessage());

			// finished jobs leave the table after five minutes, the selection changing on the event thread
			JTable table = TestHome.find(TestHome.find(main.getContentPane(), PrintPanel.class), JTable.class);
			// Row 0 is selected first so that removing the job changes the selection and fires the
			// listener.
			TestHome.edt(() -> table.setRowSelectionInterval(0, 0));
			List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
			table.getSelectionModel().addListSelectionListener(event -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			// Zero puts the job's print start far in the past, so its removal is due at once.
			done.setPrintStartInMilliseconds(0);
			TestHome.waitFor(() -> !jobs().contains(done));
			TestHome.settle();
			// At least one selection event arrived, and none of them came outside the event
			// thread.
			assertFalse(onEventThread.isEmpty());
			assertFalse(onEventThread.contains(false));
		} finally {
			server.stop();
			TestHome.stop(main);
		}
	}

	/**
	 * Counts are 1-based: the method waits for exactly count jobs, the last of them having a
	 * message, and returns that last job.
	 */
	private static Job nextJob(int count) throws InterruptedException {
		TestHome.waitFor(() -> jobs().size() == count && jobs().get(count - 1).getMessage() != null);
		return jobs().get(count - 1);
	}

	@Test
	void withoutOrganisationTheJobWaitsAndTheEditorAndDialogShow() throws Exception {
		// The settings hold no organisations, so every new file lacks one.
		Main main = TestHome.start(TestHome.settings("true", new String[] { "http://localhost:1/" }, ""));
		try {
			for (int file = 1; file <= 2; file++) {
				TestHome.pdf(new File(TestHome.PDF, file + ".pdf"), 1);
				// Each new PDF raises the no-organisations dialog, which is answered with OK and
				// has its text compared.
				assertEquals(TestHome.text("organisation.dialog.no.organisations"), TestHome.answerDialog(JOptionPane.OK_OPTION));
				Job job = nextJob(file);
				assertEquals(Job.Status.NO_ORGANISATION, job.getStatus());
				assertEquals(TestHome.text("organisation.missing"), job.getMessage());
				// the dialog shows once per new file
				Thread.sleep(1500);
				// The check comes after a pause and settle so that a late second dialog would be
				// caught.
				TestHome.settle();
				assertFalse(Arrays.stream(Window.getWindows()).anyMatch(window -> window instanceof JDialog && window.isShowing()));
			}
			PrintPanel printPanel = TestHome.find(main.getContentPane(), PrintPanel.class);
			// With jobs waiting, the print tab's side panel holds the organisation editor.
			assertNotNull(TestHome.find(TestHome.find(printPanel, ActionPanel.class), OrganisationEditorPanel.class));
		} finally {
			TestHome.stop(main);
		}
	}

	/**
	 * Builds a drop event without a real drag. The DropTarget on a fresh panel only supplies a
	 * context, and the transferable offers just the Java file-list flavour, returning the given
	 * list for whatever flavour is asked.
	 */
	private static DropTargetDropEvent dropOf(List<File> files) {
		DropTarget target = new DropTarget(new JPanel(), null);
		return new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
				DnDConstants.ACTION_COPY) {
			private static final long serialVersionUID = 1L;

			@Override
			public Transferable getTransferable() {
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return DataFlavor.javaFileListFlavor.equals(flavor);
					}

					public Object getTransferData(DataFlavor flavor) {
						return files;
					}
				};
			}
		};
	}

	@Test
	void droppedPdfsAreMergedIntoOnePdfInThePdfFolder() throws Exception {
		TestHome.reset();
		MediaResource resource = new MediaResource("se.garravo.speedfeed.resource.media");
		DragListener listener = new DragListener(new JPanel(), new JLabel(), resource);
		// Two one-page PDFs dropped together must leave a single two-page PDF in the watch folder.
		listener.drop(dropOf(List.of(TestHome.pdf(new File(temp, "a.pdf"), 1), TestHome.pdf(new File(temp, "b.pdf"), 1))));

		File[] merged = TestHome.PDF.listFiles();
		assertEquals(1, merged.length);
		try (PDDocument document = PDDocument.load(merged[0])) {
			assertEquals(2, document.getNumberOfPages());
		}

		// A text file with a .pdf name makes the drop show the read-error dialog from the media
		// resource.
		File unreadable = new File(temp, "bad.pdf");
		TestHome.write(unreadable, "not a pdf");
		assertEquals(resource.getString("dnd.err.filereaderr"),
				TestHome.answerDialog(JOptionPane.OK_OPTION, () -> listener.drop(dropOf(List.of(unreadable)))));
	}

	@Test
	void pdfsFromTheCommandLineAndFromInstall4jAreCopiedIntoThePdfFolder() throws Exception {
		TestHome.reset();
		// Both routes copy by file name. The startup argument arrives in double quotes and
		// contains a space, and the copy must still be named b c.pdf.
		Main.copyFiles(TestHome.pdf(new File(temp, "a.pdf"), 1).getPath());
		new StartupListener().startupPerformed("\"" + TestHome.pdf(new File(temp, "b c.pdf"), 1).getPath() + "\"");

		assertTrue(new File(TestHome.PDF, "a.pdf").isFile());
		assertTrue(new File(TestHome.PDF, "b c.pdf").isFile());
	}

	@Test
	void logFileAndSettingsAreSentForTheFirstOrganisation() throws Exception {
		InvoiceServer server = new InvoiceServer(0, new File(temp, "server"));
		String logUrl = "http://localhost:" + server.getPort() + "/log";
		// The log URL points at the same server, and the organisation's user name decides the
		// folder the server stores the upload in.
		Main main = TestHome.start(TestHome.settings("true", new String[] { "http://localhost:1/" }, logUrl, "Shop:user1"));
		try {
			// A null result means success; the stored body holds the log text and ends with the
			// current settings file.
			assertNull(new LogfileSender().doSend());
			File[] stored = new File(temp, "server/user1").listFiles();
			assertEquals(1, stored.length);
			String body = TestHome.read(stored[0]);
			assertTrue(body.contains("Fresh Start!"));
			assertTrue(body.endsWith(TestHome.read(new File(TestHome.HOME, "settings.json"))));

			// A server on a free loopback port that reads the whole request and answers 500 with
			// no body.
			HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			failing.createContext("/", exchange -> {
				exchange.getRequestBody().readAllBytes();
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			});
			failing.start();
			((ConfigurationFactory) ComponentFactory.get(ConfigurationFactory.class.getName())).getEnvironmentConfiguration()
					.setLogfileUploadURL("http://localhost:" + failing.getAddress().getPort() + "/log");
			// The upload URL was swapped on the live configuration, so this send goes to the
			// failing server and yields the server-error text.
			try {
				assertEquals(TestHome.text("generic.sender.error.server"), new LogfileSender().doSend());
			} finally {
				// stop(0) shuts down without waiting for exchanges to finish.
				failing.stop(0);
			}
		} finally {
			TestHome.stop(main);
		}

		// After a restart without organisations, sending to the same working log server still
		// yields the server-error text.
		main = TestHome.start(TestHome.settings("true", new String[] { "http://localhost:1/" }, logUrl));
		try {
			assertEquals(TestHome.text("generic.sender.error.server"), new LogfileSender().doSend());
		} finally {
			server.stop();
			TestHome.stop(main);
		}
	}
}
