// Stand-in for the install4j runtime (not served by any registry): only the members this project calls.
package com.install4j.api.context;

public interface InstallerContext {

    Object getVariable(String variableName);

    void setVariable(String variableName, Object value);

    boolean getBooleanVariable(String variableName);

    String getCompilerVariable(String variableName) throws Exception;

    void goForward(int screenCount, boolean checkCondition, boolean executeActions);

    void goBackInHistory(int screenCount);

    boolean isConsole();

    WizardContext getWizardContext();
}
