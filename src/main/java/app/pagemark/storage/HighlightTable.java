/*
 * Creates the highlights table, which holds only an id and a publication code, and deletes a
 * publication's rows by binding the code as a query argument.
 */
package app.pagemark.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * The highlights table, keyed by publication code.
 */
public class HighlightTable {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE highlights ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "publication_code TEXT NOT NULL);");
    }

    public static void deleteByPublication(SQLiteDatabase db, String publicationCode) {
        db.delete("highlights", "publication_code = ?", new String[] { publicationCode });
    }
}
