/*
 * Decides whether a label form component applies. It returns true only when the installer variable
 * updaterComment holds a non-empty string. evaluate unpacks four arguments and wraps the boolean
 * result.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JLabel;

public class I4jScript_Internal_22 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext _context, FormComponent _formComponent, FormEnvironment _formEnvironment, JLabel _anI4jDummyVariable) throws Exception {
        // The value is cast to String and its length is tested. For example, "" gives false and
        // "x" gives true, so any comment of one or more characters makes the condition hold.
        if( ((String)_context.getVariable("updaterComment")).length() > 0){
            return true;
        }else{
            return false;
        }
    }

    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (FormComponent)_args[1], (FormEnvironment)_args[2], (JLabel)_args[3]));
    }
}
