/*
 * Wraps one shared log4j logger behind static error and debug helpers and an instance info method,
 * and builds the log file location under the user's home folder. Creating an instance logs a start
 * message.
 */
package se.garravo.speedfeed.log;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.garravo.speedfeed.Install4jAdapter;

public class LogFile {

    public static final Logger log = LogManager.getLogger(LogFile.class);

    public LogFile() {
    	getLogFile();
        log.info("Fresh Start!");

    }

    public static void errorMessage(String message) {
    	log.error(message);
    }

    public static  void debugMessage(String message) {
    	log.debug(message);
    }

    public void log(String message) {
    	log.info(message);
    }
    
    /**
     * Only builds the path; the file is neither created nor checked here.
     */
    public static File getLogFile() {
        final File userHome = new File(System.getProperty("user.home"));
        final File sfFolder = new File(userHome, Install4jAdapter.getSpeedfeedHomedir());
        return new File(sfFolder, "log.txt");
    }
}
