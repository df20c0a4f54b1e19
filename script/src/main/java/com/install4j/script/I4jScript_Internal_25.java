/*
 * Yields true in every completed evaluation. When the installer runs in console mode, it first
 * steps back one screen in the wizard history. evaluate casts three arguments and wraps the
 * boolean.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_25 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext _context, InstallerScreen _installerscreen, FormEnvironment _formEnvironment) throws Exception {
        // In GUI mode no navigation happens and the method simply returns true.
        if(_context.isConsole())
		{
			_context.goBackInHistory(1);
		}
		return true;
    }

    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (InstallerScreen)_args[1], (FormEnvironment)_args[2]));
    }
}
