// Stand-in for the install4j runtime (not served by any registry): only the members this project calls.
package com.install4j.api.formcomponents;

public interface FormComponent {
}
