// Stand-in for the install4j runtime (not served by any registry): only the members this project calls.
package com.install4j.api.launcher;

import java.io.IOException;

public class Variables {

    /**
     * The launcher's compiler variables are taken from the JVM system property of the same name,
     * so the start command's -D options stand in for them. A missing one throws, as outside a
     * launcher.
     */
    public static String getCompilerVariable(String variableName) throws IOException {
        String value = System.getProperty(variableName);
        if (value == null) {
            throw new IOException("compiler variable " + variableName + " is not set");
        }
        return value;
    }
}
