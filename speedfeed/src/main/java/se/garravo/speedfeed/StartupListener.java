/*
 * Handles install4j startup notifications that carry a file path. It strips double quotes from the
 * path and, when the path ends in .pdf, copies the file into the PDF folder through
 * Main.copyFiles. Copy failures are only logged.
 */
package se.garravo.speedfeed;

import com.install4j.api.launcher.StartupNotification;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StartupListener implements StartupNotification.Listener {

	private static final Logger logger = LogManager.getLogger(StartupListener.class);

	@Override
	public void startupPerformed(String param) {

		// param is then name of file

		File f = new File(param);

		String path = f.getPath();
		
		path = path.replace("\"", "");
		

		if (path.endsWith(".pdf")) {
			try {
				Main.copyFiles(path);
			} catch (IOException e) {
				logger.error(" copy files failed with {} ", e.getMessage());
			}
		}

	}

}
