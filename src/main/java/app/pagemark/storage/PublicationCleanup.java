/*
 * Removes a publication and all rows stored under its code as one DatabaseHelper transaction step:
 * its record, then progress, performance, annotation, highlight and note rows, and reports
 * success.
 */
package app.pagemark.storage;

import android.database.sqlite.SQLiteDatabase;

public final class PublicationCleanup implements DatabaseHelper.DatabaseTransaction {

    public final String publicationCode;

    public PublicationCleanup(String publicationCode) {
        this.publicationCode = publicationCode;
    }

    @Override
    public boolean apply(SQLiteDatabase db) {
        PublicationDao.deletePublication(db, publicationCode);
        ProgressTable.deleteByPublication(db, publicationCode);
        PerformanceTable.deleteByPublication(db, publicationCode);
        AnnotationTable.deleteByPublication(db, publicationCode);
        HighlightTable.deleteByPublication(db, publicationCode);
        // Notes are matched on their publication_code column directly, with no table helper.
        db.delete("notes",
                String.format("%s = ?", NoteColumn.PUBLICATION_CODE.columnName),
                new String[] { publicationCode });
        return true;
    }
}
