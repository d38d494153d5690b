package app.pagemark.storage;

/**
 * Loads one kind of a publication's data; the key names what it loads.
 */
public abstract class Loader {
    public final String key;

    protected Loader(String key) {
        this.key = key;
    }

    public abstract Object load();
}
