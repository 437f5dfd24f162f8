// Stand-in for the host platform's form metadata: registered numbers, captioned by <number>.caption (else the number).
package kd.bos.form;

import standin.Host;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        if (!Host.isRegistered(formId)) {
            return null;
        }
        return new FormConfig(Host.registry().getProperty(formId + ".caption", formId));
    }
}
