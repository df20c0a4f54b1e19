/*
 * Runs numbered installer scripts through InstallerRuntime and checks what each returns and what
 * it leaves behind: a settings file copied into the user's home, variables taken from system
 * properties, and the screen index and control buttons. Each test builds its own runtime on a
 * JUnit temporary folder. Variables set on a runtime stay for its later runs, so the order of
 * setVariable and run calls within a test matters.
 */
package com.install4j.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.install4j.api.context.ControlButtonType;
import com.install4j.runtime.installer.helper.InstallerRuntime;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallerScriptsTest {

    @TempDir
    File temp;

    @Test
    void script8CopiesTheDefaultSettingsOnlyWhenNoneIsThere() throws Exception {
        File installationDir = new File(temp, "install");
        installationDir.mkdirs();
        Files.writeString(new File(installationDir, "settings.json").toPath(), "default");
        // The copy goes to this folder name under sys.userHome, which is pointed at the temp
        // folder below; the next lines check the file there.
        System.setProperty("speedfeed.homedir", ".SpeedFeedTest");
        InstallerRuntime installer = new InstallerRuntime(installationDir.getPath(), false);
        installer.setVariable("sys.userHome", temp.getPath());
        File settings = new File(temp, ".SpeedFeedTest/settings.json");

        assertEquals(true, installer.run(8, 2));
        assertEquals("default", Files.readString(settings.toPath()));

        // Changing the copy and running again shows that an existing file is kept and not replaced
        // by the default.
        Files.writeString(settings.toPath(), "changed");
        assertEquals(true, installer.run(8, 2));
        assertEquals("changed", Files.readString(settings.toPath()));
    }

    @Test
    void variableScriptsAndConditions() throws Exception {
        System.setProperty("speedfeed.configuration.url", "http://localhost:8090/sync");
        InstallerRuntime installer = new InstallerRuntime(temp.getPath(), false);
        assertEquals(true, installer.run(2, 2));
        assertEquals("http://localhost:8090/sync", installer.getVariable("speedfeed.config.current.url"));

        // Script 22 returns false while the comment is empty and true once it has text.
        installer.setVariable("updaterComment", "");
        assertEquals(false, installer.run(22, 4));
        installer.setVariable("updaterComment", "New version");
        assertEquals(true, installer.run(22, 4));

        assertEquals(false, installer.run(9, 2));
        installer.setVariable("addToDockAction", Boolean.TRUE);
        assertEquals(true, installer.run(9, 2));

        assertEquals(false, installer.run(23, 2));
    }

    @Test
    void screenScriptsMoveTheScreenAndHideTheButtons() throws Exception {
        InstallerRuntime gui = new InstallerRuntime(temp.getPath(), false);
        assertNull(gui.run(21, 3));
        assertEquals(1, gui.getScreen());
        assertEquals(true, gui.run(25, 3));
        assertEquals(1, gui.getScreen());
        assertNull(gui.run(24, 3));
        assertFalse(gui.isControlButtonVisible(ControlButtonType.NEXT));
        assertFalse(gui.isControlButtonVisible(ControlButtonType.CANCEL));

        // This runtime differs from the one above only in the second constructor argument; script
        // 25 still returns true but leaves the screen at -1 instead of 1.
        InstallerRuntime console = new InstallerRuntime(temp.getPath(), true);
        assertEquals(true, console.run(25, 3));
        assertEquals(-1, console.getScreen());
    }
}
