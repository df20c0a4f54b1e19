/*
 * Reports whether the installer is running on macOS, as the condition for a check box form
 * component. evaluate casts four arguments and wraps the boolean returned by Util.isMacOS.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JCheckBox;

public class I4jScript_Internal_6 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext _context, FormComponent _formComponent, FormEnvironment _formEnvironment, JCheckBox _anI4jDummyVariable) throws Exception {
        // The result depends only on the operating system. The context, component, environment and
        // check box arguments play no part in it.
        return Util.isMacOS();
    }

    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2], (JCheckBox)_args[3]));
    }
}
