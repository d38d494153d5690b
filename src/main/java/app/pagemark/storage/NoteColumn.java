package app.pagemark.storage;

/**
 * Columns of the notes table that notes are read by. PAGE_ID and NOTE come first: their ordinals
 * are the cursor indexes of MarkQueries.selectNotesSql.
 */
public enum NoteColumn {
    PAGE_ID("page_id"),
    NOTE("note"),
    PUBLICATION_CODE("publication_code");

    public String columnName;

    private NoteColumn(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public String toString() {
        return columnName;
    }
}
