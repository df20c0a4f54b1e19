// Stand-in for the install4j runtime (not served by any registry): only the members this project calls.
package com.install4j.runtime.util;

public class PrimitiveWrapper {

    public static Boolean wrap(boolean value) {
        return Boolean.valueOf(value);
    }
}
