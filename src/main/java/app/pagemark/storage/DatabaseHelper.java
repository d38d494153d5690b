package app.pagemark.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. Its first open creates every table the storage classes read or write.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Work that runs inside one database transaction, committed only when apply returns true.
     */
    public interface DatabaseTransaction {
        boolean apply(SQLiteDatabase db);
    }

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "pagemark.db", null, 1);
    }

    // Called by the Application at start; a new start replaces the helper of an earlier one.
    public static void init(Context context) {
        instance = new DatabaseHelper(context.getApplicationContext());
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PublicationDao.createSchema(db);
        ProgressTable.createTable(db);
        PerformanceTable.createTable(db);
        AnnotationTable.createTable(db);
        HighlightTable.createTable(db);
        // A row holds a page mark, a note, or both; mark is a PageMarkType ordinal.
        db.execSQL("CREATE TABLE notes ( "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "publication_code TEXT NOT NULL, "
                + "page_id TEXT NOT NULL, "
                + "mark INTEGER NULL, "
                + "note TEXT NULL, "
                + "created INTEGER NOT NULL DEFAULT (strftime('%s','now')));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
