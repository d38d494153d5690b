/*
 * Loads one publication's page marks under the MarkQueries.pageMarksKey loader key by querying the
 * readable database, filtered by publication code, and wrapping the cursor in a PageMarkIndex.
 */
package app.pagemark.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.pagemark.data.MarkQueries;
import app.pagemark.model.Publication;

public class PageMarkIndexLoader extends Loader {
    public Publication publication;

    public PageMarkIndexLoader(Publication publication) {
        super(MarkQueries.pageMarksKey());
        this.publication = publication;
    }

    @Override
    public Object load() {
        String sql = MarkQueries.selectPageMarksSql() + " WHERE " + String.format("%s = ?", PageMarkColumn.PUBLICATION_CODE.columnName);
        final String[] args = { publication.code };

        final SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

        // try-with-resources closes the cursor only after the index has copied every row out of
        // it.
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return new PageMarkIndex(publication, cursor);
        }
    }
}
