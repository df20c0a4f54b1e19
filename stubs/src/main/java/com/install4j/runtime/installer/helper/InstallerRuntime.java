// Stand-in for the install4j installer runtime, the host program that runs the installer scripts:
// it holds the variables, the screen position and the buttons, and runs the scripts by class name.
package com.install4j.runtime.installer.helper;

import com.install4j.api.context.ControlButtonType;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.WizardContext;
import com.install4j.api.launcher.Variables;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class InstallerRuntime implements InstallerContext, WizardContext {

    private final Map<String, Object> variables = new HashMap<>();
    private final Set<ControlButtonType> hiddenButtons = EnumSet.noneOf(ControlButtonType.class);
    private final boolean console;
    private int screen;

    public InstallerRuntime(String installationDir, boolean console) {
        this.console = console;
        variables.put("sys.installationDir", installationDir);
        variables.put("sys.userHome", System.getProperty("user.home"));
    }

    /** Runs script I4jScript_Internal_number with the context and argumentCount - 1 further arguments. */
    public Object run(int number, int argumentCount) throws Exception {
        Object[] args = new Object[argumentCount];
        args[0] = this;
        Script script = (Script) Class.forName("com.install4j.script.I4jScript_Internal_" + number)
                .getDeclaredConstructor().newInstance();
        return script.evaluate(args);
    }

    public int getScreen() {
        return screen;
    }

    public boolean isControlButtonVisible(ControlButtonType buttonType) {
        return !hiddenButtons.contains(buttonType);
    }

    @Override
    public Object getVariable(String variableName) {
        return variables.get(variableName);
    }

    @Override
    public void setVariable(String variableName, Object value) {
        variables.put(variableName, value);
    }

    @Override
    public boolean getBooleanVariable(String variableName) {
        return Boolean.parseBoolean(String.valueOf(getVariable(variableName)));
    }

    @Override
    public String getCompilerVariable(String variableName) throws Exception {
        return Variables.getCompilerVariable(variableName);
    }

    @Override
    public void goForward(int screenCount, boolean checkCondition, boolean executeActions) {
        // checkCondition and executeActions are ignored in this stub, which only moves the screen
        // counter; install4j, when they are true, evaluates the condition of the target screen and
        // runs the actions of the current screen before moving.
        screen += screenCount;
    }

    @Override
    public void goBackInHistory(int screenCount) {
        screen -= screenCount;
    }

    @Override
    public boolean isConsole() {
        return console;
    }

    @Override
    public WizardContext getWizardContext() {
        return this;
    }

    @Override
    public void setControlButtonVisible(ControlButtonType buttonType, boolean visible) {
        // No wizard window exists here, so this stub only records the button in hiddenButtons,
        // where install4j shows or hides the wizard's control button itself.
        if (visible) {
            hiddenButtons.remove(buttonType);
        } else {
            hiddenButtons.add(buttonType);
        }
    }

    /**
     * Arguments: the installation directory, then "console" and name=value installer variables if
     * wanted. Runs the actions 2 and 8 and condition 9, then the screen and form scripts.
     */
    public static void main(String[] args) {
        InstallerRuntime runtime = new InstallerRuntime(args[0], Arrays.asList(args).contains("console"));
        for (int i = 1; i < args.length; i++) {
            if (args[i].contains("=")) {
                String[] variable = args[i].split("=", 2);
                runtime.setVariable(variable[0], variable[1]);
            }
        }
        int[][] scripts = {{2, 2}, {8, 2}, {9, 2}, {6, 4}, {22, 4}, {23, 2}, {21, 3}, {24, 3}, {25, 3}};
        for (int[] script : scripts) {
            Map<String, Object> before = new HashMap<>(runtime.variables);
            Object result;
            try {
                result = runtime.run(script[0], script[1]);
            } catch (Exception e) {
                result = e;
            }
            Map<String, Object> changed = new HashMap<>(runtime.variables);
            changed.entrySet().removeIf(entry -> Objects.equals(entry.getValue(), before.get(entry.getKey())));
            System.out.println("script " + script[0] + ": " + result + ", changed " + changed + ", screen "
                    + runtime.screen + ", hidden " + runtime.hiddenButtons);
        }
    }
}
