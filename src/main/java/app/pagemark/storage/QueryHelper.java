package app.pagemark.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import common.query.CursorQuery;

/**
 * Query and write access for the table classes. It holds no database of its own: every call goes
 * to the database of DatabaseHelper.getInstance().
 */
public class QueryHelper {

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    public CursorQuery query(String sql, String[] args) {
        return new CursorQuery(rawQuery(sql, args));
    }

    public long insert(String table, ContentValues values) {
        return db().insert(table, null, values);
    }

    public long insert(String table, ContentValues values, int conflictAlgorithm) {
        return db().insertWithOnConflict(table, null, values, conflictAlgorithm);
    }

    /**
     * A row that clashes on a unique key is replaced by the new one; the flags are not used.
     */
    public long insertOrReplace(String table, ContentValues values, int flags) {
        return insert(table, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return db().update(table, values, where, args);
    }

    public void execute(String sql, Object[] bindArgs) {
        db().execSQL(sql, bindArgs);
    }

    /**
     * Runs the transaction's apply in one database transaction, committed only when it returns
     * true; otherwise nothing it wrote is kept.
     */
    public boolean runTransaction(DatabaseHelper.DatabaseTransaction transaction) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            boolean applied = transaction.apply(db);
            if (applied) {
                db.setTransactionSuccessful();
            }
            return applied;
        } finally {
            db.endTransaction();
        }
    }
}
