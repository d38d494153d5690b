/*
 * Stand-in for the shared library's CursorQuery, which can't be had here: a cursor over the rows
 * of one query, written from the storage code's calls.
 */
package common.query;

import android.database.Cursor;
import android.database.CursorWrapper;

public class CursorQuery extends CursorWrapper {
    public CursorQuery(Cursor cursor) {
        super(cursor);
    }
}
