/*
 * Runs as a timer task that polls for finished PDF files and passes each one to the notification
 * system. Each run scans two places: the platform folder chosen in the constructor and the
 * SpeedFeed home directory. Each PDF there that no other process holds open is moved into a
 * speedfeed folder under the system temp directory, given a random UUID name, and pushed through
 * NotifyFactory with this task as the source. On non-Mac systems the platform folder is the home
 * directory's PDF subfolder, which is also where DragListener writes merged drops.
 */
package se.garravo.speedfeed.task.pdf;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.garravo.speedfeed.Install4jAdapter;
import se.garravo.speedfeed.Main;
import se.garravo.speedfeed.component.ActionPanel;
import se.garravo.speedfeed.notify.IPushable;
import se.garravo.speedfeed.notify.NotifyFactory;

public class NewPdfTask extends TimerTask implements IPushable {

    private static final Logger logger = LogManager.getLogger(NewPdfTask.class);
    private String check;
    private File pdfFolder;
    private int counter;

    public NewPdfTask() {
        // The readiness check command is fixed here along with the folder: lsof on Mac and
        // tasklist elsewhere. fileIsReady runs it with the file path as its only argument.
        if (Main.isMac()) {
            check = "lsof";
            pdfFolder = getCupsPdfPath();
        } else {
            check = "tasklist";
            pdfFolder = getWinPdfPath();
        }
    }

    @Override
    public void run() {
        // Without a usable temp folder no file can be moved, so the whole run is skipped and the
        // files stay where they are for a later run.
        if (getTmpDir() == null) {
            return;
        } else {

            if (pdfFolder.exists()) {
                File[] files = pdfFolder.listFiles();
                onNotification(files);
            }

            // always check the SpeedFeed home directory as well
            if (getUserHomePdfPath().exists()) {
                File[] files = getUserHomePdfPath().listFiles();
                onNotification(files);
            }
        }
    }

    private void onNotification(File[] files) {
        // Files that are not PDFs, are still open, or fail to rename stay in place and are checked
        // again on the next run.
        for (File file : files) {
            counter = 0;

            if ((file.getName().toLowerCase().endsWith(".pdf")) && (fileIsReady(file))) {
                File newFile = new File(getTmpDir(), UUID.randomUUID() + ".pdf");
                // The push happens only after a successful move, and ActionPanel.popupCounter is
                // reset to 0 just before it.
                if (file.renameTo(newFile)) {
                    ActionPanel.popupCounter = 0;
                    NotifyFactory.onPushNotification(this, newFile);
                    counter = 0;
                }
            }
        }
    }

    /**
     * The check exits with 0 while a process holds the file open, so the file is ready when it
     * exits otherwise. Its output is discarded.
     */
    private boolean fileIsReady(File file) {
        try {
            Process process = new ProcessBuilder(check, file.getAbsolutePath()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            logger.debug("FilePath = " + file.getAbsolutePath());
            // The one-second wait comes before waitFor, so each PDF candidate adds at least a
            // second to a run.
            Thread.sleep(1000);
            return process.waitFor() != 0;
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        } catch (InterruptedException e) {
            logger.error(e.getMessage(), e);
        }

        return false;
    }

    private File getUserHomePdfPath() {
        return new File(System.getProperty("user.home") + "/" + Install4jAdapter.getSpeedfeedHomedir());
    }

    private File getWinPdfPath() {
        return new File(System.getProperty("user.home") + "/" + Install4jAdapter.getSpeedfeedHomedir() + "/PDF");
    }

    private File getCupsPdfPath() {
        return new File("/Users/Shared/PDFwriter/", System.getProperty("user.name"));
    }

    private File getTmpDir() {
        File file = new File(System.getProperty("java.io.tmpdir"), "speedfeed");
        // mkdir returns false when the folder already exists. The second check tells that case
        // apart from a failed creation or a plain file at that path, both of which return null.
        if (file.mkdir()) { // directory didn't exist, so we created it
            return file;
        } else {
            if (file.exists() && file.isDirectory()) { // directory already existed, all is OK
                return file;
            }
        }

        return null;
    }

    @Override
    public String getLookupName() {
        return NewPdfTask.class.getName();
    }
}
