/*
 * Acts as a screen condition that never holds: eval ignores its context and screen and returns
 * false. evaluate casts the two arguments and wraps that constant.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_23 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext _context, InstallerScreen _installerscreen) throws Exception {
        return false;
    }

    /**
     * The casts still run, so a wrongly typed argument fails here even though eval reads neither
     * argument.
     */
    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (InstallerScreen)_args[1]));
    }
}
