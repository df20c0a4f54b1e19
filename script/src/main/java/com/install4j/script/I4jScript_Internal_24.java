/*
 * Hides the Next and Cancel buttons of the wizard when evaluated with a context, installer screen
 * and form environment. evaluate casts the three arguments, runs eval and returns null.
 */
package com.install4j.script;

import com.install4j.api.context.ControlButtonType;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.WizardContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_24 extends Script {
    private static final long serialVersionUID = 1;

    private void eval(InstallerContext _context, InstallerScreen _installerscreen, FormEnvironment _formEnvironment) throws Exception {
        // Both visibility changes go through this one wizard context, fetched once from the
        // installer context. Passing false makes each button invisible, so the user has neither
        // button on this screen.
        final WizardContext wizardContext = _context.getWizardContext();
        wizardContext.setControlButtonVisible(ControlButtonType.NEXT, false);
		wizardContext.setControlButtonVisible(ControlButtonType.CANCEL, false);
    }

    protected Object evaluate(Object[] _args) throws Exception {
        eval((InstallerContext)_args[0], (InstallerScreen)_args[1], (FormEnvironment)_args[2]);
        return null;
    }
}
