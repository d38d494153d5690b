/*
 * Loads one publication's notes under the MarkQueries.notesKey loader key: the query keeps rows
 * that match the publication code and whose note column is not null, and the cursor is handed to
 * PublicationMarks and then closed.
 */
package app.pagemark.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.pagemark.data.MarkQueries;
import app.pagemark.model.Publication;

public class PageMarkLoader extends Loader {
    public Publication publication;

    public PageMarkLoader(Publication publication) {
        super(MarkQueries.notesKey());
        this.publication = publication;
    }

    @Override
    public Object load() {
        String sql = MarkQueries.selectNotesSql() + " WHERE " + String.format("%s = ?", NoteColumn.PUBLICATION_CODE.columnName) + " AND " + NoteColumn.NOTE + " IS NOT NULL";
        // The code is bound as a parameter, not spliced into the SQL.
        final String[] args = { publication.code };

        final SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

        try (Cursor cursor = db.rawQuery(sql, args)) {
            return new PublicationMarks(publication, cursor);
        }
    }
}
