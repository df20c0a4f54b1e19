/*
 * Makes an install action conditional on the boolean installer variable addToDockAction. eval
 * returns that variable's value, and evaluate casts the context and action from positions 0 and 1
 * and wraps the result.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_9 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext _context, InstallAction _action) throws Exception {
        return _context.getBooleanVariable("addToDockAction");
    }

    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (InstallAction)_args[1]));
    }
}
