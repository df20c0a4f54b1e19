/*
 * Builds a black menu bar with a Help menu: About shows the build version in a dialog, and Send
 * log file hands off to LogfileSender. The bar and the version are static, so each construction
 * replaces what every reader sees.
 */
package se.garravo.speedfeed.component;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import se.garravo.speedfeed.Install4jAdapter;
import se.garravo.speedfeed.Main;
import se.garravo.speedfeed.log.LogfileSender;

public class MenuBar {

    public static JMenuBar menuBar;
    public static String version;

    public MenuBar() {
        // Read from an installer compiler variable once per construction. The About handler reads
        // the static field when clicked, so it shows the latest value.
        version = Install4jAdapter.getCompilerVariable("speedfeed.version");
        menuBar = new JMenuBar();
        menuBar.setBackground(Color.black);

        JMenu help = new JMenu(" Help");
        menuBar.add(help);

        JMenuItem aboutItem = new JMenuItem("About");
        help.add(aboutItem);

        JMenuItem sendLogFile = new JMenuItem("Send log file");
        help.add(sendLogFile);

        class about implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showConfirmDialog(null, "Application Version " + version, "Version Control",
                        JOptionPane.CLOSED_OPTION, JOptionPane.DEFAULT_OPTION, Main.icon);
            }
        }
        aboutItem.addActionListener(new about());

        class Logfile implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent e) {
                LogfileSender sender = new LogfileSender();
                sender.doSend();
            }
        }
        sendLogFile.addActionListener(new Logfile());

    }

}
