/*
 * Creates and clears the self_evaluation table, naming its columns through the Column enum.
 * Column's toString returns the SQL name, so columns can be appended straight into SQL text. A
 * unique key on publication code, chapter id and statement number allows one row per statement.
 */
package app.pagemark.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * The self_evaluation table: one rating per statement of a chapter.
 */
public class AnnotationTable {

    public enum Column {
        ID("_id"), PUBLICATION_CODE("publication_code"), CHAPTER_ID("chapter_id"),
        STATEMENT_NUMBER("statement_number"), RATING("rating"), IS_UPLOADED("is_uploaded");

        public String text;
        Column(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * A local rating, by the id of its row.
     */
    public static class Evaluation {
        public final long id;

        public Evaluation(long id) {
            this.id = id;
        }
    }

    // A received rating replaces the local row on the unique key.
    public static void createTable(SQLiteDatabase db) {
        // Under the unique key, an insert with CONFLICT_REPLACE for the same publication, chapter
        // and statement deletes the old row and adds the new one with a new _id.
        db.execSQL(new StringBuilder("CREATE TABLE self_evaluation ( ")
                .append(Column.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(Column.PUBLICATION_CODE).append(" TEXT NOT NULL, ")
                .append(Column.CHAPTER_ID).append(" TEXT NOT NULL, ")
                .append(Column.STATEMENT_NUMBER).append(" INTEGER NOT NULL, ")
                .append(Column.RATING).append(" INTEGER NOT NULL, ")
                .append(Column.IS_UPLOADED).append(" INTEGER NOT NULL DEFAULT 0, ")
                .append("UNIQUE(").append(Column.PUBLICATION_CODE).append(", ")
                .append(Column.CHAPTER_ID).append(", ")
                .append(Column.STATEMENT_NUMBER).append("));")
                .toString());
    }

    /**
     * Deletes every rating whose publication_code equals the given code, which is bound as an
     * argument rather than pasted into the SQL.
     */
    public static void deleteByPublication(SQLiteDatabase db, String publicationCode) {
        db.delete("self_evaluation", String.format("%s = ?", Column.PUBLICATION_CODE.text),
                new String[] { publicationCode });
    }
}
