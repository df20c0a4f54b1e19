/*
 * Uploads a job's PDF to the organisation's configured URL as a multipart form request and reports
 * progress and results to subclasses through abstract callbacks. send opens the connection with
 * identifying headers and writes one file part, whose bytes uploadFile streams in chunks. It then
 * closes the body and reads the response code, the optional sync headers and the response text.
 * The callbacks fire in this order: onUpload after each chunk, then onUploadFinished, then
 * onResponseCodeReceived, then onSyncResultReceived (only when a sync_result header is present),
 * then onResponseReceived. When removePdfAfterSend is true, which is the default, the job's file
 * is deleted after the response body has been read.
 */
package se.garravo.speedfeed.upload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.garravo.speedfeed.Install4jAdapter;
import se.garravo.speedfeed.batch.Job;
import se.garravo.speedfeed.configuration.Configuration;
import se.garravo.speedfeed.organisation.Organisation;
import se.garravo.speedfeed.util.XOR;

public abstract class PdfFileSender {

    private final Logger logger = LogManager.getLogger(PdfFileSender.class);
    private boolean removePdfAfterSend = true;
    private Job job;
    /**
     * Separates the parts of the multipart body. send places it in the Content-Type header, before
     * the file part, and, with trailing dashes, as the closing delimiter.
     */
    private static String boundary = "JHKoisadljkbasdo7aytsdljkHdglaiuyt";

    public boolean isRemovePdfAfterSend() {
        return removePdfAfterSend;
    }

    public void setRemovePdfAfterSend(boolean removePdfAfterSend) {
        this.removePdfAfterSend = removePdfAfterSend;
    }

    public PdfFileSender(Job job) {
        this.job = job;
    }

    /**
     * The organisation's user name and installation code are sent as the customer_id and crypt_key
     * headers. The version and target values read through Install4jAdapter identify the client.
     */
    private URLConnection getConnectionWithHeaders() throws IOException {
        Organisation organisation = job.getBatch().getOrganisation();
        Configuration configuration = organisation.getConfiguration();
        URLConnection connection = new URL(configuration.getUrl()).openConnection();
        String printerVersion = Install4jAdapter.getCompilerVariable("speedfeed.version");
        String printerVariant = Install4jAdapter.getCompilerVariable("speedfeed.target");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        connection.setRequestProperty("func", "sync");
        connection.setRequestProperty("customer_id", organisation.getUserName());
        connection.setRequestProperty("crypt_key", organisation.getInstallationCode());

        connection.setRequestProperty("driver_version", printerVersion);
        connection.setRequestProperty("driver_variant", printerVariant);
        connection.setRequestProperty("osname", System.getProperty("os.name"));
        connection.setRequestProperty("osversion", System.getProperty("os.version"));

        return connection;
    }

    private void uploadFile(OutputStream stream, Job pJob) throws IOException {
        logger.info("Upload {}", pJob.getFile());
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(pJob.getFile());
            long length = pJob.getFile().length();
            // Reads up to 204800 bytes (200 KiB) per chunk.
            byte[] buf = new byte[204800];

            int num;
            // When the configuration asks for it, each chunk is passed to XOR.onXor before it is
            // written, together with the installation code bytes and the count of bytes already
            // sent.
            boolean doXor = pJob.getBatch().getOrganisation().getConfiguration().isXorDecrypt();
            int totalBytesSent = 0;

            while ((num = fin.read(buf)) != -1) {
                if (doXor) {
                    new XOR().onXor(buf, pJob.getBatch().getOrganisation().getInstallationCode().getBytes(), totalBytesSent);
                }
                stream.write(buf, 0, num);
                totalBytesSent += num;
                // Reports progress after every write; for a 500000-byte file the calls carry
                // 204800, then 409600, then 500000.
                onUpload((int) length, totalBytesSent);
            }
        } finally {
            if (fin != null) {
                try {
                    // Runs only if the file was opened, but then even if reading or writing threw,
                    // so subclasses also see the end of an upload that failed midway.
                    onUploadFinished();
                    fin.close();
                } catch (IOException logOrIgnore) {
                    logger.error(" Error " + logOrIgnore.getMessage());
                }
            }
        }

    }


    @SuppressWarnings("ConstantConditions")
    public void send() throws IOException, SocketTimeoutException {
        URLConnection connection = getConnectionWithHeaders();
        // Limits only the connect phase, to 5000 ms.
        connection.setConnectTimeout(5000);
        OutputStream dataOut = null;
        try {
            dataOut = connection.getOutputStream();

            dataOut.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"invoice.pdf\"\r\n"
                    + "Content-Type: application/pdf\r\n\r\n").getBytes());

            uploadFile(dataOut, job);

            // This closing delimiter marks the single file part as the last one.
            dataOut.write(("\r\n--" + boundary + "--\r\n").getBytes());

        } finally {
            if (dataOut != null) {
                // Closing the output stream completes the request body before the response is read
                // below.
                dataOut.close();
            }
        }

        // The cast needs the configured URL to use an HTTP or HTTPS scheme.
        int responseCode = ((HttpURLConnection) connection).getResponseCode();
        onResponseCodeReceived(responseCode);
        // The sync_result header must hold an integer; the text that goes with it is taken from
        // sync_header_text.
        if (((HttpURLConnection) connection).getHeaderField("sync_result") != null) {
            try {
                onSyncResultReceived(((HttpURLConnection) connection).getHeaderField("sync_header_text"), Integer.parseInt(((HttpURLConnection) connection).getHeaderField("sync_result")));
            } catch (NullPointerException npe) {
                logger.error("NPE happened when syncResultReceived! ");
            }
        }

        String resp = null;
        StringBuffer buf = new StringBuffer();
        // The body is decoded as ISO-8859-9, and each line is joined back with a newline, so any
        // non-empty text handed on ends in one.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-9"))) {
            while ((resp = in.readLine()) != null) {
                buf.append(resp + "\n");
            }
        }
        onResponseReceived(buf.toString());

        // delete removes the file at once, and deleteOnExit registers it for removal at JVM exit
        // in case it is still there. Any error here is swallowed, so a finished upload is never
        // reported as failed because of cleanup.
        if (removePdfAfterSend) {
            try {
                File file = job.getFile();
                file.delete();
                file.deleteOnExit();
            } catch (Exception e) { // ignore failure
            }
        }
    }

    public abstract void onResponseReceived(String responseText);

    public abstract void onSyncResultReceived(String headerValue, int resultCode);

    public abstract void onResponseCodeReceived(int responseCode);

    public abstract void onUploadFinished();

    public abstract void onUpload(int totalSize, int sendBytes);
}
