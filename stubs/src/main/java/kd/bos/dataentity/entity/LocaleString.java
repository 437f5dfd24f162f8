// Stand-in for the host platform's multi-language text: one text, the current user's language.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class LocaleString implements ILocaleString, Serializable {

    private static final long serialVersionUID = 1L;

    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public int size() {
        // The count here is at most 1, where the platform's multi-language text counts one text
        // per language it keeps.
        return value == null ? 0 : 1;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
