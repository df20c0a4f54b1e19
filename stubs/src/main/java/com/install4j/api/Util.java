// Stand-in for the install4j runtime (not served by any registry): only the members this project calls.
package com.install4j.api;

public class Util {

    public static boolean isMacOS() {
        return System.getProperty("os.name").toLowerCase().contains("mac");
    }
}
