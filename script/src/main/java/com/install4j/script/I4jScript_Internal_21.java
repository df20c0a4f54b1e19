/*
 * Moves the wizard forward when evaluated with a context, form component and form environment.
 * evaluate unpacks the three arguments, calls eval and returns null because eval produces no
 * result.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_21 extends Script {
    private static final long serialVersionUID = 1;

    private void eval(InstallerContext _context, FormComponent _formComponent, FormEnvironment _formEnvironment) throws Exception {
        // Advances exactly one screen, with both boolean flags passed as false.
        _context.goForward(1, false, false);
    }

    protected Object evaluate(Object[] _args) throws Exception {
        eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2]);
        return null;
    }
}
