/*
 * Wraps one publication code as a DatabaseHelper transaction whose apply step deletes that
 * publication's record through PublicationDao and always reports success.
 */
package app.pagemark.storage;

import android.database.sqlite.SQLiteDatabase;

public final class DeleteOperation implements DatabaseHelper.DatabaseTransaction {

    public final String publicationCode;

    public DeleteOperation(String publicationCode) {
        this.publicationCode = publicationCode;
    }

    @Override
    public boolean apply(SQLiteDatabase db) {
        PublicationDao.deletePublication(db, publicationCode);
        return true;
    }
}
