/*
 * Copies the compiler variable speedfeed.configuration.url into the runtime installer variable
 * speedfeed.config.current.url when run as an install action, then reports success by returning a
 * wrapped true.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_2 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext _context, InstallAction _action) throws Exception {
        _context.setVariable("speedfeed.config.current.url", _context.getCompilerVariable("speedfeed.configuration.url"));
        return true;
    }

    /**
     * The argument array must hold the installer context at index 0 and the action at index 1, or
     * a ClassCastException is thrown before eval runs.
     */
    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (InstallAction)_args[1]));
    }
}
