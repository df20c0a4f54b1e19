/*
 * Loads settings.json from the install folder in the user's home, merges in data imported from an
 * earlier installation, turns the entries into Configuration and Organisation objects and pushes
 * each through NotifyFactory, then saves the merged result. parse must run first, because onNotify
 * and writeConfiguration use the clientSettings it stores. After that, organisation and DELETE
 * notifications rewrite the saved organisations from OrganisationFactory, and a "DIALOG" UPDATE
 * message sets removeDialogOnFirstPrint to "false". The configurations list is the shared state
 * that getById resolves organisation configuration ids against.
 */
package se.garravo.speedfeed.json.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.garravo.speedfeed.Install4jAdapter;
import se.garravo.speedfeed.client.ClientSettings;
import se.garravo.speedfeed.configuration.Configuration;
import se.garravo.speedfeed.configuration.EnviromentConfiguration;
import se.garravo.speedfeed.configuration.OldConfigImporter;
import se.garravo.speedfeed.notify.INotifyable;
import se.garravo.speedfeed.notify.IPushable;
import se.garravo.speedfeed.notify.Message;
import se.garravo.speedfeed.notify.NotifyFactory;
import se.garravo.speedfeed.organisation.Organisation;
import se.garravo.speedfeed.organisation.OrganisationFactory;
import se.garravo.speedfeed.register.ComponentFactory;

public class ConfigurationParser implements IPushable, INotifyable {

    private static final Logger logger = LogManager.getLogger(ConfigurationParser.class);

    public static String SPEEDFEED_INSTALL_NAME;

    static {
        // Resolved once when the class loads and shared with OldConfigImporter, which builds its
        // own folder paths from it.
        SPEEDFEED_INSTALL_NAME = Install4jAdapter.getSpeedfeedHomedir();
    }

    /**
     * Lowercased once, so "Mac OS X" matches "mac".
     */
    private static String OS = System.getProperty("os.name").toLowerCase();

    private static boolean isMac() {
        return (OS.contains("mac"));
    }

    private static boolean isWindows() {
        return (OS.contains("windows"));
    }

    /**
     * Filled during parse and searched by getById, so configurations must be added before
     * organisations are resolved.
     */
    List<Configuration> configurations = new LinkedList<>();
    List<Organisation> originalOrganisations = new LinkedList<>();

    private ClientSettings clientSettings;

    public ClientSettings parse() throws IOException {
        logger.info("Parsing settings");

        // Needs settings.json to exist; getSettings throws when the file is missing.
        clientSettings = getSettings();
        EnviromentConfiguration environmentConfiguration = new EnviromentConfiguration();
        ClientSettings importedSettings;

        // macOS reads the XML under ~/SpeedFeed; every other platform reads orgs.json from the
        // install folder.
        if (isMac()) {
            //import mac configuration
            importedSettings = OldConfigImporter.extractOrgsFromOldConfig();
        } else {
            importedSettings = OldConfigImporter.readOldOrgsJson(getOrganisationFile());
        }

        //Import and merge orgs with settings.json(user made)
        for (ClientSettings.Configuration configuration : importedSettings.getConfigurations()) {
            clientSettings.addConfiguration(configuration);
        }
        for (ClientSettings.Organisations organisation : importedSettings.getOrganisations()) {
            clientSettings.addOrganisations(organisation);
        }

        List<Configuration> configurationList = getConfigsFromSettings(clientSettings);

        // When no configuration exists, an ERROR message with empty text is pushed instead and
        // parsing carries on.
        if (configurationList.isEmpty()) {
            Message message = new Message("", Message.MessageType.ERROR);
            NotifyFactory.onPushNotification(this, message);
        } else {
            for (Configuration conf : configurationList) {
                configurations.add(conf);
                NotifyFactory.onPushNotification(this, conf);
            }
        }

        //Save the merged settings to settings.json
        saveSetting(clientSettings);

        // parseBoolean is true only for "true" in any letter case; null or any other text gives
        // false.
        environmentConfiguration.setMultiAllowed(Boolean.parseBoolean(clientSettings.getAllowMulti()));
        environmentConfiguration.setBuildTime(clientSettings.getBuildTime());
        environmentConfiguration.setVersion(clientSettings.getVersion());
        environmentConfiguration.setLogfileUploadURL(clientSettings.getLogfileUrl());

        environmentConfiguration.setRemoveDialogOnFirstPrint(Boolean.parseBoolean(clientSettings.getRemoveDialogOnFirstPrint()));
        // Pushed after the configurations and before the organisations, so listeners get the
        // environment settings between the two.
        NotifyFactory.onPushNotification(this, environmentConfiguration);

        // Must follow the configuration loop above because getById searches the configurations
        // field; an organisation whose configuration id matches nothing gets a null configuration.
        List<Organisation> organisationList = getOrgsFromSettings(clientSettings);
        if (!organisationList.isEmpty()) {
            for (Organisation organisation : organisationList) {
                originalOrganisations.add(organisation);
                NotifyFactory.onPushNotification(this, organisation);
            }
        }
        return clientSettings;
    }

    private List<Configuration> getConfigsFromSettings(ClientSettings clientSettings) {
        List<Configuration> configurationList = new ArrayList<>();
        List<ClientSettings.Configuration> configurations = clientSettings.getConfigurations();

        for (ClientSettings.Configuration configuration : configurations) {
            Configuration conf = new Configuration();
            conf.setId(configuration.getId());
            conf.setName(configuration.getName());
            conf.setUrl(configuration.getUrl());
            // Configurations taken from settings.json always have XOR decryption turned off.
            conf.setXorDecrypt(false);
            configurationList.add(conf);
        }
        return configurationList;
    }

    private List<Organisation> getOrgsFromSettings(ClientSettings clientSettings) {
        List<Organisation> organisationList = new ArrayList<>();
        List<ClientSettings.Organisations> organisations = clientSettings.getOrganisations();
        for (ClientSettings.Organisations organisation : organisations) {
            Organisation org = new Organisation();
            org.setInstallationCode(organisation.getInstallationCode());
            org.setName(organisation.getName());
            org.setUserName(organisation.getUserName());
            //Match the imported config from org, to the settings in configs.
            org.setConfiguration(getById(organisation.getConfigurationId()));
            organisationList.add(org);
        }
        return organisationList;
    }

    private File getOrganisationFile() {
        File directory = getConfigHome();
        // The match ignores case, so "Orgs.JSON" is found too; listFiles returns null when the
        // folder does not exist, which leads to the null return.
        File[] orgs = directory.listFiles(file -> file.getName().equalsIgnoreCase("orgs.json"));

        if (orgs != null && orgs.length > 0) {
            return orgs[0];
        }
        return null;
    }

    /**
     * Linear search that returns the first configuration with an equal id, or null when none
     * matches.
     */
    private Configuration getById(String id) {
        for (Configuration conf : configurations) {
            if (conf.getId().equals(id)) {
                return conf;
            }
        }
        return null;
    }

    @Override
    public String getLookupName() {
        return ConfigurationParser.class.getName();
    }

    /**
     * Returns true only when the organisation and all four of its fields (configuration,
     * installation code, user name, name) are non-null.
     */
    private boolean isOrganisatonValid(Organisation organisation) {
        if (organisation == null) {
            return false;
        }

        if (organisation.getConfiguration() == null) {
            return false;
        }

        if (organisation.getInstallationCode() == null) {
            return false;
        }

        if (organisation.getUserName() == null) {
            return false;
        }

        if (organisation.getName() == null) {
            return false;
        }

        return true;
    }

    /**
     * Copies the configuration as well, so the saved snapshot shares no objects with
     * OrganisationFactory; the organisation's configuration must not be null.
     */
    private Organisation cloneOrganisation(Organisation organisation) {
        Organisation clone = new Organisation();
        clone.setInstallationCode(organisation.getInstallationCode());
        clone.setName(organisation.getName());
        clone.setUserName(organisation.getUserName());
        clone.setConfiguration(cloneConfiguration(organisation.getConfiguration()));
        return clone;
    }

    private Configuration cloneConfiguration(Configuration configuration) {
        Configuration clone = new Configuration();
        clone.setId(configuration.getId());
        clone.setName(configuration.getName());
        clone.setUrl(configuration.getUrl());
        clone.setXorDecrypt(configuration.isXorDecrypt());
        return clone;
    }

    @Override
    public void onNotify(IPushable pushable, Object object) {
        if (object instanceof Organisation) {
            writeConfiguration();
        }

        if (object instanceof Message) {
            // Matches the message pushed by ConfigurationFactory.onUpdateRemoveDialogOnFirstPrint;
            // any failure here is printed rather than passed on.
            if (((Message) object).getMessage().equals("DIALOG") && ((Message) object).getMessageType().equals(Message.MessageType.UPDATE)) {
                try {
                    clientSettings.setRemoveDialogOnFirstPrint("false");
                    saveSetting(clientSettings);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A DELETE message of any text rewrites the saved organisations.
            if (((Message) object).getMessageType().equals(Message.MessageType.DELETE)) {
                writeConfiguration();
            }
        }
    }

    /**
     * Replaces the whole organisation section of settings.json with what OrganisationFactory
     * currently holds, first taking a cloned snapshot into originalOrganisations.
     */
    private void writeConfiguration() {
        OrganisationFactory factory = (OrganisationFactory) ComponentFactory.get(OrganisationFactory.class.getName());
        originalOrganisations.clear();

        for (Organisation organisation : factory.getOrganisations()) {
            originalOrganisations.add(cloneOrganisation(organisation));
        }

        //Remove old settings
        clientSettings.removeOrganisations();

        //Add new ones
        for (Organisation originalOrganisation : originalOrganisations) {
            ClientSettings.Organisations org = new ClientSettings.Organisations();
            org.setInstallationCode(originalOrganisation.getInstallationCode());
            org.setName(originalOrganisation.getName());
            org.setUserName(originalOrganisation.getUserName());
            // Each organisation needs a configuration here, since its id is read without a null
            // check.
            org.setConfigurationId(originalOrganisation.getConfiguration().getId());
            clientSettings.addOrganisations(org);
        }

        saveSetting(clientSettings);
    }

    /**
     * Only reads settings.json and discards the result; it throws when the file is missing.
     */
    public static void main(String args[]) throws IOException {
        ConfigurationParser p = new ConfigurationParser();
        p.getSettings();
    }

    /**
     * Resolves to <user.home>/<SPEEDFEED_INSTALL_NAME>/settings.json.
     */
    private File getJsonConfigurationFile() {
        File file = getConfigHome();
        File configFile = new File(file, "settings.json");

        return configFile;
    }

    /**
     * A missing file throws, so nothing is imported or saved without settings.json.
     */
    private ClientSettings getSettings() throws IOException {
        Gson gson = new Gson();
        ClientSettings clientSettings = null;
        File file = getJsonConfigurationFile();

        try (FileReader reader = new FileReader(file)) {
            clientSettings = gson.fromJson(reader, ClientSettings.class);
        }
        return clientSettings;
    }

    private File getConfigHome() {
        File file = new File(System.getProperty("user.home"));
        file = new File(file, SPEEDFEED_INSTALL_NAME);

        return file;
    }

    /**
     * Overwrites the whole file with pretty-printed JSON; write errors are printed and not thrown,
     * so callers carry on as if it had been saved.
     */
    public void saveSetting(ClientSettings clientSettings) {
        File configFile = getJsonConfigurationFile();

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String settingsString = gson.toJson(clientSettings, ClientSettings.class);

        try (FileWriter writer = new FileWriter(configFile)) {
            writer.write(settingsString);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
