/*
 * A key and value pair, both strings, held in public final fields.
 */
package unnamed;

/**
 * One setting to store: a key and its value.
 */
public final class SettingEntry {

    public final String key;
    public final String value;

    public SettingEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
