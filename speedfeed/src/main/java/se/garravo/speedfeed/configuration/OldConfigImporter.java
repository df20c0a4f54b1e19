/*
 * Imports organisations and configurations left behind by an earlier installation, either from an
 * XML config.xml or from an orgs.json file. Each kind of import writes a marker file after it
 * succeeds, so later calls skip the import and return an empty ClientSettings. Read and parse
 * errors are printed, and whatever was gathered so far is returned without a marker, so the import
 * is tried again on the next start.
 */
package se.garravo.speedfeed.configuration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import se.garravo.speedfeed.client.ClientSettings;
import se.garravo.speedfeed.json.parser.ConfigurationParser;

public class OldConfigImporter {
    private static final File oldConfigFolder = new File(System.getProperty("user.home") + "/SpeedFeed/");
    /**
     * Built from ConfigurationParser.SPEEDFEED_INSTALL_NAME, so loading this class also runs
     * ConfigurationParser's static setup; the marker for the JSON import is kept here.
     */
    private static final File oldConfigFolderWin = new File(System.getProperty("user.home") + "/" + ConfigurationParser.SPEEDFEED_INSTALL_NAME + "/");
    /**
     * Marker for the XML import, placed beside config.xml in the SpeedFeed folder.
     */
    private static final File importedMarker = new File(oldConfigFolder + "/.imported");

    public static final File oldConfig = new File(oldConfigFolder + "/config.xml");

    /**
     * Runs only the XML import, for use outside the application.
     */
    public static void main(String args[]) {
        extractOrgsFromOldConfig();
    }
    
    /**
     * A null file, which is what ConfigurationParser passes when no orgs.json exists, returns
     * empty settings and writes no marker.
     */
    public static ClientSettings readOldOrgsJson(File orgFile) {
    	ClientSettings clientSettings = new ClientSettings();
    	
    	if(orgFile == null) {
    		return clientSettings;
    	}
    	
    	// The marker is named after the input file, so orgs.json is recorded as orgs.json.imported
    	// in the install folder.
    	File importedMarkerFile = new File(oldConfigFolderWin, orgFile.getName() + ".imported");
    	
    	if(!importedMarkerFile.exists()) { // Import has not been performed yet.
    		Gson gson = new Gson();
    		
    		try (FileReader fr = new FileReader(orgFile)) {
				
				// Expects the file to be a top-level JSON array of organisations; the anonymous
				// TypeToken subclass keeps the element type for Gson.
				List<ClientSettings.Organisations> organisations = gson.fromJson(fr, new TypeToken<List<ClientSettings.Organisations>>() {}.getType());
				clientSettings.setOrganisations(organisations);
				
	            // Created only after parsing succeeds, so an IOException while reading leaves no
	            // marker and the file is imported again next time.
	            importedMarkerFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		
    		return clientSettings;
    	} else { 
    		// This has already been imported
    		return clientSettings;
    	}
    }

    /**
     * Returns empty settings when config.xml is absent or its marker already exists; otherwise it
     * reads configuration elements and then organisation elements.
     */
    public static ClientSettings extractOrgsFromOldConfig() {
        ClientSettings clientSettings = new ClientSettings();

        if(!oldConfig.exists()) return clientSettings;

        if (!importedMarker.exists()) {
            List<ClientSettings.Organisations> organisations = new ArrayList<>();
            List<ClientSettings.Configuration> configurations = new ArrayList<>();

            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // These settings turn off external entities and external DTD loading, so a DOCTYPE
                // in the file cannot pull in other files.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(oldConfig);

                //optional, but recommended
                doc.getDocumentElement().normalize();

                //Get configurations
                NodeList confNodeList = doc.getElementsByTagName("configuration");

                // getElementsByTagName finds elements at any depth in document order, and
                // getAttribute returns an empty string for a missing attribute, so absent fields
                // become "" rather than null.
                for (int i = 0; i < confNodeList.getLength(); i++) {
                    Node confNode = confNodeList.item(i);

                    if (confNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element confElement = (Element) confNode;
                        ClientSettings.Configuration configuration = new ClientSettings.Configuration();
                        configuration.setId(confElement.getAttribute("id"));
                        configuration.setName(confElement.getAttribute("name"));
                        configuration.setUrl(confElement.getAttribute("url"));
                        configuration.setloginUrl(confElement.getAttribute("login-url"));
                        configurations.add(configuration);
                    }
                }
                // Configurations are stored before organisations are read, so if reading fails
                // later they are still returned, but without a marker.
                clientSettings.setConfigurations(configurations);


                //Get organisations
                NodeList orgNodeList = doc.getElementsByTagName("organisation");

                for (int i = 0; i < orgNodeList.getLength(); i++) {
                    Node orgNode = orgNodeList.item(i);

                    if (orgNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element orgElement = (Element) orgNode;
                        ClientSettings.Organisations organisation = new ClientSettings.Organisations();
                        organisation.setConfigurationId(orgElement.getAttribute("configuration-id"));
                        organisation.setName(orgElement.getAttribute("name"));
                        organisation.setInstallationCode(orgElement.getAttribute("installation-code"));
                        organisation.setUserName(orgElement.getAttribute("user-name"));
                        organisations.add(organisation);
                    }
                }

                clientSettings.setOrganisations(organisations);
                // The marker is written only after both lists are built; if the file cannot be
                // created, the IOException is printed and the import repeats on the next call.
                importedMarker.createNewFile();


            } catch (SAXException | IOException | ParserConfigurationException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Config already imported");
        }
        return clientSettings;
    }

}
