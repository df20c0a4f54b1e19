// Stand-in for the install4j runtime (not served by any registry): only the members this project calls.
package com.install4j.api.launcher;

public class StartupNotification {

    public interface Listener {
        void startupPerformed(String parameters);
    }

    private static Listener listener;

    public static void registerStartupListener(Listener startupListener) {
        listener = startupListener;
    }
}
