// Stand-in for the install4j runtime (not served by any registry): only the members this project calls.
package com.install4j.runtime.installer.helper;

import java.io.Serializable;

/**
 * Base of the compiled installer scripts; the installer calls evaluate with the arguments of the
 * place the script stands in (context first).
 */
public abstract class Script implements Serializable {
    private static final long serialVersionUID = 1;

    protected abstract Object evaluate(Object[] args) throws Exception;
}
