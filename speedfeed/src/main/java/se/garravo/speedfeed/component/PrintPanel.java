package se.garravo.speedfeed.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import se.garravo.speedfeed.batch.BatchFactory;
import se.garravo.speedfeed.batch.Job;
import se.garravo.speedfeed.component.ui.ActivityHeaderPanel;
import se.garravo.speedfeed.component.ui.JobIconFactory;
import se.garravo.speedfeed.component.ui.SpeedFeedFactoryAwarePanel;
import se.garravo.speedfeed.component.ui.StripedJTable;
import se.garravo.speedfeed.log.LogFile;
import se.garravo.speedfeed.notify.INotifyable;
import se.garravo.speedfeed.notify.IPushable;
import se.garravo.speedfeed.notify.Message;
import se.garravo.speedfeed.notify.NotifyFactory;
import se.garravo.speedfeed.organisation.OrganisationFactory;
import se.garravo.speedfeed.register.ComponentFactory;
import se.garravo.speedfeed.task.pdf.NewPdfTask;
import se.garravo.speedfeed.upload.PdfFileSender;

/**
 * The panel corresponding to the print action. Shows a table where a list of the
 * files to the printed is displayed.
 */
public class PrintPanel extends SpeedFeedFactoryAwarePanel implements
		INotifyable, IPushable {

	private static final long serialVersionUID = 1L;

	private BatchFactory batchFactory;

	private JTable table;

	JScrollPane scrollPane;

	/** A boolean to indicate that a print job is started. */
	private boolean printing = false;

	private Timer printJobTimer;

	private boolean stopPrint = false;

	private static final int hgap = 10;

	private static final int vgap = 4;

	public PrintPanel() {

		setOpaque(false);

		setLayout(new BorderLayout(hgap, vgap));

		setBorder(new EmptyBorder(4, hgap, hgap, hgap));

		batchFactory = (BatchFactory) ComponentFactory.get(BatchFactory.class
				.getName());
		NotifyFactory.onRegisterNotifier(batchFactory, this);

		// every row of the table shows one job of the batch factory
		table = new StripedJTable(new AbstractTableModel() {

			private static final long serialVersionUID = 1L;

			String[] headers = {
					"",
					getString("status"),
					getString("batch") };

			@Override
			public int getColumnCount() {
				return headers.length;
			}

			@Override
			public String getColumnName(int column) {
				return headers[column];
			}

			@Override
			public int getRowCount() {
				return batchFactory.getJobCount();
			}

			@Override
			public Object getValueAt(int row, int column) {
				return batchFactory.getJobAt(row);
			}

		});

		table.setOpaque(false);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// install the renderers on the table
		table.setDefaultRenderer(Object.class, new PrintCellRenderer());

		table.setRowHeight(40);

		table.getTableHeader().setDefaultRenderer(new HeaderRenderer(table));

		table.setShowGrid(false);

		JPanel container = new JPanel();

		TableColumn col = table.getColumnModel().getColumn(0);
		col.setPreferredWidth(40);
		col.setMaxWidth(40);
		col.setMinWidth(40);

		col = table.getColumnModel().getColumn(1);
		col.setPreferredWidth(250);

		container.setLayout(new FlowLayout(FlowLayout.LEADING));

		// since JTables have no borders, we add the JTable into a JScrollPane
		scrollPane = new JScrollPane();

		// add the viewport, set it to the scrollPane and again add the JTable to
		// the viewport
		JViewport view = new JViewport();
		scrollPane.setViewport(view);
		scrollPane.setOpaque(false);

		view.setView(table);

		// add the scrollPane to panel
		JPanel scrollPaneContainer = new JPanel(new BorderLayout());
		scrollPaneContainer.add(scrollPane, BorderLayout.CENTER);
		scrollPaneContainer.setOpaque(false);
		scrollPaneContainer
				.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		add(scrollPaneContainer, BorderLayout.CENTER);

		ActionPanel actionPanel = new ActionPanel();
		NotifyFactory.onRegisterNotifier(this, actionPanel);
		NotifyFactory.onRegisterNotifier(actionPanel, this);
		add(actionPanel, BorderLayout.EAST);

		ActivityHeaderPanel activityHeaderPanel = new ActivityHeaderPanel();
		NotifyFactory.onRegisterNotifier(activityHeaderPanel, actionPanel);
		add(activityHeaderPanel, BorderLayout.NORTH);

		// start the print job timer.
		printJobTimer = new Timer();

		// Runs on the Timer's own thread, first at once and then every 2000 ms. Each run first
		// drops finished jobs, then starts at most one WAITING job.
		TimerTask jobTask = new TimerTask() {

			public void run() {

				// Only one job is sent at a time. The flag is set below before doPrint and cleared
				// only in onSyncResultReceived or in doPrint's catch block.
				if (printing)
					return;

				Iterator<Job> iter = batchFactory.getJobs().iterator();

				// The selected job is captured before removal, so the selection can follow that
				// job to its new index afterwards.
				int rowIndex = table.getSelectedRow();
				Job selectedJob = null;
				if (rowIndex != -1) {
					selectedJob = (Job) table.getModel().getValueAt(rowIndex, 0);
				}

				boolean removed = false;

				while (iter.hasNext()) {

					Job job = iter.next();
					
					// DONE, ERROR and WARNING jobs are dropped 300000 ms (5 minutes) after their
					// print started. ONGOING and WAITING jobs are never removed here.
					if ((job.getStatus().equals(Job.Status.DONE) || job
							.getStatus().equals(Job.Status.ERROR) || job.getStatus()
							.equals(Job.Status.WARNING))
							&& new Date().getTime() > job
									.getPrintStartInMilliseconds() + 300000) {

						// Removing through the iterator avoids a ConcurrentModificationException
						// while looping over the job list.
						iter.remove();
						removed = true;
					}
				}

				if (removed) {

					int index = -1;

					if (selectedJob != null)
						index = batchFactory.getJobs().indexOf(selectedJob);
					final int selectedIndex = index;

					// The selection and the panels that listen to it belong to the Swing event
					// thread. The selection is cleared and null is pushed first, so listeners drop
					// the old job even when the selected job itself was removed (index -1).
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							table.clearSelection();
							NotifyFactory.onPushNotification(PrintPanel.this, null);

							if (selectedIndex != -1) {
								retainSelected(selectedIndex);
							}

							repaint();
						}
					});
				}

				for (Job job : batchFactory.getJobs()) {

					if (!job.getStatus().equals(Job.Status.WAITING))
						continue;

					// Set before doPrint, so that the next timer run returns early while this job
					// is in flight.
					printing = true;

					job
							.setPrintStartInMilliseconds(new Date().getTime());
					job.setStatus(Job.Status.ONGOING);
					job.setHeader(getString("print.panel.job.work"));

					doPrint(job);
					break;
				}
			}
		};

		// Period is 2000 ms with no initial delay.
		printJobTimer.schedule(jobTask, 0, 2000);

		// push the selected job, or none, whenever the table selection changes
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent e) {

						// Pushes null when nothing is selected, so receivers clear whatever they
						// showed.
						int row = table.getSelectedRow();
						if (row != -1) {
							Job job = (Job) table.getValueAt(row, 0);
							NotifyFactory.onPushNotification(PrintPanel.this,
									job);
						} else {
							table.clearSelection();
							NotifyFactory.onPushNotification(PrintPanel.this,
									null);
						}
					}
				});
	}

	/**
	 * If selected job in event component is the same as the selected job in the
	 * table, notify the new values
	 */
	private void notifyWhenSameAsSelectedInTable(Job job) {

		int rowIndex = table.getSelectedRow();
		int colIndex = table.getSelectedColumn();

		if (rowIndex == -1 || colIndex == -1) {
			return;
		}

		// The model returns the job for every column, so the column index only has to be valid.
		Job selected = (Job) table.getModel().getValueAt(rowIndex, colIndex);
		// Only the job in the selected row is pushed, so updates from a background job never
		// replace the details of another selected job.
		if (job.equals(selected)) {
			NotifyFactory.onPushNotification(this, job);
		}
	}

	/**
	 * When a selection changes, we must reselect the correct table row.
	 * 
	 * @param row
	 *            - the index of the row we want to be selected
	 */
	public void retainSelected(int row) {

		if (row != -1) {
			// Column 1 is arbitrary, since the model ignores the column.
			Job job = (Job) table.getModel().getValueAt(row, 1);

			table.changeSelection(row, 0, false, false);

			NotifyFactory.onPushNotification(this, job);
		}
	}

	/**
	 * Preforms a print job.
	 * 
	 * @param job
	 *            the job to print.
	 */
	private void doPrint(final Job job) {

		PdfFileSender sender = new PdfFileSender(job) {

			public void onUpload(int totalBytes, int bytesSent) {

				Map<String, String> map = new HashMap<String, String>();
				// Multiplying as a long keeps large byte counts from overflowing int. For example,
				// 512 of 2048 bytes gives "25%". totalBytes must be non-zero. The key "precent"
				// must match the one used in the message text.
				map.put("precent", (bytesSent * 100L / totalBytes)
						+ "%");

				job.setMessage(getString("print.panel.job.work.sending", map));
				job.setHeader(getString("print.panel.job.sending.headline"));
				job.setResponse(getString("print.panel.job.sending.response"));
				notifyWhenSameAsSelectedInTable(job);
				repaint();
			}

			public void onUploadFinished() {

				job.setMessage(getString("print.panel.job.work.wait"));
				job.setHeader(getString("print.panel.job.work"));
				job.setResponse(getString("print.panel.job.work.response"));
				notifyWhenSameAsSelectedInTable(job);
			}

			public void onSyncResultReceived(String message, int sync) {

				job.setHeader(message);
				job.setMessage(message);

				// 200 gives DONE, 201 gives WARNING and 300 gives ERROR. Any other code leaves the
				// status as it is, but still releases the printing flag below.
				switch (sync) {
				case 200:

					job.setStatus(Job.Status.DONE);
					LogFile.debugMessage("The pdf is transferred to the server");
					break;
				case 201:
					job.setStatus(Job.Status.WARNING);
					break;
				case 300:
					job.setStatus(Job.Status.ERROR);
					LogFile.errorMessage("Something went wrong with the pdf");

					/*
					 * If the statuscode is 300, clear the tempdir on the users
					 * machine.
					 */
					File directory = new File(System
							.getProperty("java.io.tmpdir"), "speedfeed");

					// Only files directly inside the speedfeed temp directory are deleted. Results
					// of delete are ignored.
					if (directory.exists()) {

						File[] files = directory.listFiles();

						if (null != files) {

							for (int i = 0; i < files.length; i++) {

								files[i].delete();
							}
						}
					}
					break;
				}
				// Releasing the flag lets the next timer run start the next WAITING job.
				printing = false;
				notifyWhenSameAsSelectedInTable(job);
				repaint();

			}

			public void onResponseReceived(String message) {

				job.setResponse((job.getHeader() + "\n" + message));
				notifyWhenSameAsSelectedInTable(job);
				repaint();
			}

			public void onResponseCodeReceived(int responseCode) {
			}
		};

		try {

			sender.send();
		} catch (Exception e) {

			job.setMessage(getString("print.panel.job.print.error"));
			job.setHeader(getString("print.panel.job.print.error.header"));
			job.setResponse(e.getMessage());
			job.setStatus(Job.Status.ERROR);

			notifyWhenSameAsSelectedInTable(job);
			repaintAndRetainTable();

			// A failed send must also release the flag, or no further job would ever start.
			printing = false;
		}
	}

	/**
	 * The class responsible for handling of the renderings of the print job
	 * tables cells.
	 */
	class PrintCellRenderer extends JLabel implements TableCellRenderer {

		private static final long serialVersionUID = 1L;

		/**
		 * Renders the batch's last-modified time, for example 2000-01-31 13:05:00.
		 */
		SimpleDateFormat format;

		public PrintCellRenderer() {

			setOpaque(false);

			setVerticalAlignment(SwingConstants.CENTER);
			setHorizontalAlignment(SwingConstants.LEFT);

			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// A null value leaves the label with whatever it last rendered.
			if (value == null) {
				return this;
			}

			Job job = (Job) value;

			// role status
			setIconTextGap(8);
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

			switch (column) {

			case 0:

				setIcon(new JobIconFactory().getIconByStatus(job));
				setText("");
				break;

			case 1:

				setIcon(null);
				setText(job.getMessage());
				break;

			case 2:

				setIcon(null);

				setText(format.format(new Date(job.getBatch()
						.getLastModified())));
				break;
			}

			return this;
		}

		// detect all instances where a repaint will occur and doing nothing.
		public void validate() {
		}

		public void revalidate() {
		}

		public final void repaint() {
		}

		public final void repaint(int x, int y, int width, int height) {
		}

		protected void firePropertyChange(String propertyName, Object oldValue,
				Object newValue) {
		}
	}

	/**
	 * We arrive in this method when we want to update the table.
	 * 
	 * First we make sure that the component is visible, then we retain the
	 * current selected row.
	 */
	public void repaintAndRetainTable() {

		// The update is skipped while the panel is hidden.
		if (isVisible()) {

			// Table changes are queued onto the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {

					int rowIndex = table.getSelectedRow();

					// The selection is cleared before updateUI and then restored by
					// retainSelected, which also pushes the job again. A row of -1 restores
					// nothing.
					table.clearSelection();
					table.updateUI();
					table.repaint();

					retainSelected(rowIndex);
				}
			});
		}
	}

	/**
	 * This method is called when this class expects more information on what to
	 * do.
	 * 
	 * The incoming pushable object to this method is for what object the
	 * implemented actions should be taken.
	 */
	public void onNotify(IPushable pushable, Object object) {

		if (pushable.getLookupName().equals(NewPdfTask.class.getName())) {

			// a new pdf has been asigned to processing,
			// connect this file to a batch, by passing it to the factory
			File file = (File) object;
			batchFactory.connectToBatch(file);
			repaintAndRetainTable();
		}

		// repaint and retains the table when we exit the settings
		if (pushable.getLookupName().equals(ActionPanel.class.getName())) {
			repaintAndRetainTable();
		}

		// a new job has been created in the batch factory.
		if (pushable.getLookupName().equals(BatchFactory.class.getName())) {

			Job job = (Job) object;

			boolean showMultipleDialog = false;

			// With nothing selected, the last row is selected, where the new job is expected to
			// be.
			if (table.getSelectedRow() == -1)
				table.setRowSelectionInterval(table.getRowCount() - 1, table
						.getRowCount() - 1);

			OrganisationFactory factory = (OrganisationFactory) ComponentFactory
					.get(OrganisationFactory.class.getName());

			// With exactly one organisation, the job gets it and becomes WAITING, so the timer
			// will pick it up.
			if (factory.getOrganisations().size() == 1) {

				job.getBatch().setOrganisation(
						factory.getOrganisations().get(0));
				job.setStatus(Job.Status.WAITING);

				Map<String, String> map = new HashMap<String, String>();
				map.put("organisation", job.getBatch().getOrganisation()
						.getName());

				String message = getString("print.wait.organisation", map);

				job.setMessage(message);
				job.setHeader(message);
				job.setResponse(message);

			} else if (factory.getOrganisations().size() > 1) {

				// With several organisations, the job stays unassigned and an UPDATE message is
				// pushed afterwards, so the user can choose one.
				NotifyFactory.onPushNotification(this, job);
				job.setMessage(getString("organisation.multiple"));
				showMultipleDialog = true;

			} else {

				NotifyFactory.onPushNotification(this, job);

				// With no organisations, only a NO_ORGANISATION job gets the missing message and
				// the dialog update.
				if (job.getStatus().equals(Job.Status.NO_ORGANISATION)) {

					job.setMessage(getString("organisation.missing"));
					showMultipleDialog = true;
				}
			}

			repaintAndRetainTable();

			if (showMultipleDialog) {

				NotifyFactory.onPushNotification(this, new Message("",
						Message.MessageType.UPDATE));
			}
		}

		if (object != null && object instanceof Message) {

			if (((Message) object).getMessageType().equals(
					Message.MessageType.STOP)) {

				stopPrint = true;
				// A cancelled Timer cannot be scheduled again, so printing stays stopped for the
				// life of this panel.
				printJobTimer.cancel();
				printJobTimer.purge();
			}
		}
	}

	public String getLookupName() {
		return PrintPanel.class.getName();
	}

}
