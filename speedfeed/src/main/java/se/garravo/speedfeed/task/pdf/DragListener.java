/*
 * Serves as the drop target for a panel: a drag over the parent component turns its border green
 * and changes the label text, and a drop merges every dropped file whose path ends in ".pdf" into
 * one new PDF. The merged file gets a random UUID name and goes to a per-user folder. On non-Mac
 * systems that folder is the SpeedFeed home directory's PDF subfolder, and on Mac it is a spool
 * folder under /private/var. dragEnter shows the border and label indication, and dragExit and
 * drop clear it. Read and merge errors appear as message dialogs over the parent and are not
 * thrown.
 */
package se.garravo.speedfeed.task.pdf;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.Border;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

import se.garravo.speedfeed.Install4jAdapter;
import se.garravo.speedfeed.Main;
import se.garravo.speedfeed.component.ui.SpeedFeedFactoryAwarePanel;
import se.garravo.speedfeed.resource.MediaResource;

public class DragListener extends SpeedFeedFactoryAwarePanel implements DropTargetListener {

    private static final Logger logger = LogManager.getLogger(DragListener.class);
    private final JComponent parent;
    private final MediaResource resource;
    private final JLabel dndLabel;

    private Border greenBorder;
    private Border noBorder;

    public DragListener(JComponent parent, JLabel dndLabel, MediaResource resource) {
        this.resource = resource;
        this.parent = parent;
        this.dndLabel = dndLabel;

        // Both borders have 4-pixel insets on every side, so swapping them changes the edge's
        // colour without changing the parent's layout size.
        greenBorder = BorderFactory.createMatteBorder(4, 4, 4, 4, Color.GREEN);
        noBorder = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        this.parent.setBorder(noBorder);
        // Starts in the idle state, which sets the "drag files" prompt text as well as the empty
        // border.
        hideDndIndication();
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        showDndIndication();
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        hideDndIndication();
    }

    @Override
    public void drop(DropTargetDropEvent ev) {
        // The drop is accepted before its data is read, and the indication is cleared here as well
        // as in dragExit.
        ev.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        hideDndIndication();

        Transferable t = ev.getTransferable();
        DataFlavor[] df = t.getTransferDataFlavors();
        List<File> allDroppedFiles = new ArrayList<>();
        // Collects files from every file-list flavor on offer. A failure on one flavor shows a
        // dialog and the loop goes on with the rest, so allDroppedFiles may end up empty.
        for (DataFlavor f : df) {
            try {
                if (f.isFlavorJavaFileListType()) {
                    @SuppressWarnings("unchecked")
                    List<File> files = (List<File>) t.getTransferData(f);
                    allDroppedFiles.addAll(files);
                }
            } catch (UnsupportedFlavorException | IOException ex) {
                JOptionPane.showMessageDialog(parent, ex);
            }
        }

        // A fresh UUID name means each drop writes a new file and never overwrites an earlier one.
        // Completion is reported as successful even when the merge failed, because
        // concatenateAndSave handles its own errors.
        concatenateAndSave(allDroppedFiles, new File(getSendFolder() + "/" + UUID.randomUUID() + ".pdf"));
        ev.dropComplete(true);
    }

    private File getSendFolder() {
        File sendFolder;

        if (!Main.isMac()) {
            sendFolder = new File(System.getProperty("user.home") + "/" + Install4jAdapter.getSpeedfeedHomedir() + "/PDF");
        } else {
            sendFolder = new File("/private/var/spool/pdfwriter/" + System.getProperty("user.name"));
        }

        // mkdir creates only the last level of the path, so it fails when a parent is missing.
        // That failure is only logged, and the folder is still returned.
        if (!sendFolder.exists()) {
            boolean directoryCreated = sendFolder.mkdir();
            if (!directoryCreated) {
                logger.error("Could not create sendFolder ('" + sendFolder.getAbsolutePath() + "')");
            }
        }

        return sendFolder;
    }

    private void showDndIndication() {
        parent.setBorder(greenBorder);
        dndLabel.setText(resource.getString("dnd.dropfiles"));
    }

    private void hideDndIndication() {
        parent.setBorder(noBorder);
        dndLabel.setText(resource.getString("dnd.dragfiles"));
    }

    private void concatenateAndSave(List<File> files, File destination) {
        PDFMergerUtility pdfMergerUtility = new PDFMergerUtility();
        pdfMergerUtility.setDestinationFileName(destination.getAbsolutePath());

        try {
            for (File f : files) {
                // The match is case-sensitive: "scan.pdf" is added, but "SCAN.PDF" and other file
                // types are skipped.
                if (f.getPath().endsWith(".pdf")) {
                    pdfMergerUtility.addSource(f);
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file ends the adding loop, so any later files are skipped. The merge below
            // still runs with the sources added so far.
            JOptionPane.showMessageDialog(parent, resource.getString("dnd.err.filenotfound"));
        }


        // 1073741824 bytes = 1 gigabyte
        // allow up to 1 GB to be used in memory, and then switch to disk as a fallback
        try {
            pdfMergerUtility.mergeDocuments(MemoryUsageSetting.setupMixed(1024L * 1024L * 1024L));
        } catch (IOException e) {
            // Merge errors are shown here and never reach drop.
            JOptionPane.showMessageDialog(parent, resource.getString("dnd.err.filereaderr"));
        }
    }
}
