/*
 * Returns install4j compiler variables and the application's home directory name. When the
 * developmentMode environment variable equals "true" in any letter case, both methods return fixed
 * placeholder strings instead, so the application can run outside an install4j launcher.
 */
package se.garravo.speedfeed;

import com.install4j.api.launcher.Variables;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** I4Adapter
 * When running under INstall4j environment we can access INstall4j compiler variabkles 
 * by using method getCompilerVariable.  
 * 
 *
 */
public class Install4jAdapter {

	private static final Logger logger = LogManager.getLogger(Install4jAdapter.class);

	public static String getCompilerVariable(String variableName) {

		String devMode = System.getenv("developmentMode"); 
		
		
		if( devMode != null && devMode.equalsIgnoreCase("true")) {
			 return "DevelopmentVersion";	
		}
	  
		try {
	      return Variables.getCompilerVariable(variableName);
	  } catch (IOException e) {
		  logger.error("Exception when getting variable {} " , variableName);
	      logger.error("Exception: " + e.getMessage());
	      // A lookup failure is logged and turned into this marker string rather than an
	      // exception, so callers such as getSpeedfeedHomedir get it back as an ordinary value.
	      return "NO_SET";
	  }
    }
	
	public static String getSpeedfeedHomedir() {
		
		
		String devMode = System.getenv("developmentMode");	
		
		
		if( devMode != null && devMode.equalsIgnoreCase("true")) {
			 return "SpeedFeedDevHomeDir";	
		}
		
		return Install4jAdapter.getCompilerVariable("speedfeed.homedir");
	}
}
