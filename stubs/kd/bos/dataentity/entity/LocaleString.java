// Stand-in for the host platform (kd.bos): a text in the current locale (one locale here).
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }
}
