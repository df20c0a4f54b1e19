// Stand-in for the install4j launcher (not served by any registry): only the members this project calls.
// With the JVM property startup.port set, a second start (stub.SecondStart) hands its parameters over
// a local socket on 127.0.0.1; each line received is passed to the registered listener. Without it
// nothing listens.
package com.install4j.api.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class StartupNotification {

    public interface Listener {
        void startupPerformed(String parameters);
    }

    private static Listener listener;

    public static void registerStartupListener(Listener startupListener) {
        listener = startupListener;
        String port = System.getProperty("startup.port");
        if (port == null) {
            return;
        }
        try {
            ServerSocket server = new ServerSocket(Integer.parseInt(port), 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(() -> accept(server), "startup-notification");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            System.err.println("startup notification: port " + port + ": " + e.getMessage());
        }
    }

    private static void accept(ServerSocket server) {
        while (true) {
            try (Socket socket = server.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    listener.startupPerformed(line);
                }
            } catch (IOException e) {
                System.err.println("startup notification: " + e.getMessage());
            }
        }
    }
}
