/*
 * Uploads the log file and then the settings file over HTTP in one request body. doSend opens a
 * connection whose headers come from the first registered organisation, the environment upload URL
 * and installer variables. It streams both files one after the other and then reads the response
 * code. Any failure, including a status of 400 or higher, becomes a localized error string from
 * MediaResource; success returns null.
 */
package se.garravo.speedfeed.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.garravo.speedfeed.Install4jAdapter;
import se.garravo.speedfeed.configuration.ConfigurationFactory;
import se.garravo.speedfeed.json.parser.ConfigurationParser;
import se.garravo.speedfeed.organisation.Organisation;
import se.garravo.speedfeed.organisation.OrganisationFactory;
import se.garravo.speedfeed.register.ComponentFactory;
import se.garravo.speedfeed.resource.MediaResource;

public class LogfileSender {
    private final Logger logger = LogManager.getLogger(LogfileSender.class);

    /**
     * Creates the http connection with the required headers
     *
     * @throws IOException
     */
    private URLConnection getConnectionWithHeaders() throws IOException {


        // Both factories must already be attached to ComponentFactory; a missing one yields null
        // here and a NullPointerException below, which doSend turns into the error string.
        final OrganisationFactory factory = (OrganisationFactory) ComponentFactory.get(OrganisationFactory.class.getName());
        final ConfigurationFactory configurationFactory = (ConfigurationFactory) ComponentFactory.get(ConfigurationFactory.class.getName());

        final String url = configurationFactory.getEnvironmentConfiguration().getLogfileUploadURL();
        final String printerVersion = Install4jAdapter.getCompilerVariable("speedfeed.version");
        final String printerVariant = Install4jAdapter.getCompilerVariable("speedfeed.target");

        // An empty organisation list throws IndexOutOfBoundsException, which doSend also catches.
        final Organisation organisation = factory.getOrganisations().get(0);
        final URLConnection connection = new URL(url).openConnection();

        logger.debug(" URL :" + url);
        // Customer and key values travel as request headers; the body carries only raw file bytes.
        connection.setRequestProperty("Content-Type", "multipart/form-data; ");
        connection.setDoOutput(true);
        connection.setRequestProperty("func", "log_file");
        connection.setRequestProperty("customer_id", organisation.getUserName());
        connection.setRequestProperty("crypt_key", organisation.getInstallationCode());
        connection.setRequestProperty("driver_version", printerVersion);
        connection.setRequestProperty("driver_variant", printerVariant);
        return connection;
    }

    public String  doSend()  {
        OutputStream os = null;
        String response = null;
        try {
            URLConnection connection = getConnectionWithHeaders();
            connection.setConnectTimeout(5000);

            // Getting the output stream opens the connection, so the 5 second connect timeout must
            // be set before this line.
            os = connection.getOutputStream();
            logger.info("Write to output stream");
            // Start with the log file
            uploadFile(os, LogFile.getLogFile());
            // Add the settings file
            File userHome = new File(System.getProperty("user.home"));
            File settingshome = new File(userHome, ConfigurationParser.SPEEDFEED_INSTALL_NAME);
            File settingsFile = new File(settingshome, "settings.json");
            uploadFile(os, settingsFile);

            // Reading the response code completes the request; the cast requires an http or https
            // URL.
            int responseCode = ((HttpURLConnection) connection).getResponseCode();
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("Server answered " + responseCode);
            }

        } catch (Exception e) {

            // Every exception in the upload ends here, so the returned message is the caller's
            // only sign of failure.
            MediaResource m = (MediaResource) ComponentFactory.get(MediaResource.class.getName());
            response = m.getString("generic.sender.error.server");
        } finally {
            try {
                if(os!=null) os.close();
            } catch (IOException e) {
            }
        }
        return response;

    }

    /**
     * Copies the file in 20-byte chunks into the request stream and leaves that stream open so the
     * next file can be appended; a missing file throws FileNotFoundException.
     */
    private void uploadFile(OutputStream os, File file) throws IOException {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            byte[] buf = new byte[20];
            int num=0;
            while((num = fin.read(buf)) != -1)
                os.write(buf, 0, num);
        } finally {
            if(fin != null) {
                try {
                    fin.close();
                } catch (IOException logOrIgnore) {
                    logOrIgnore.printStackTrace();
                }
            }
        }
    }
}
