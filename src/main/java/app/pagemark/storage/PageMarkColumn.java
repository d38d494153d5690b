/*
 * Maps each page-mark table column to its SQL name, which toString returns so a constant can be
 * concatenated straight into query text.
 */
package app.pagemark.storage;

public enum PageMarkColumn {
    ID("_id"),
    PUBLICATION_CODE("publication_code"),
    PAGE_ID("page_id"),
    MARK("mark"),
    CREATED("created");

    public String columnName;

    private PageMarkColumn(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public String toString() {
        return columnName;
    }
}
