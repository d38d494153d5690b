/*
 * Computes a publication's completion percentage in the background from its rows in the progress
 * table and stores it as progressMetric on the publication's stored record.
 */
package app.pagemark.storage;

import android.database.Cursor;
import android.os.AsyncTask;

import app.pagemark.model.Publication;

public class RefreshScoreTask extends AsyncTask<Void, Void, Boolean> {
    public final Publication publication;

    @Override
    public Boolean doInBackground(Void... arg) {
        // A publication with no quizzes skips the update, which also avoids dividing by zero; the
        // task still returns true.
        int totalQuizzes = publication.quizzes.size();
        if(totalQuizzes > 0) {
            int doneCount = 0;
            String sql = String.format(
                    "%s WHERE %s = ?",
                    ProgressTable.buildSelectQuery(),
                    ProgressTable.ProgressColumn.PUBLICATION_CODE.columnName
            );

            Cursor c = ProgressTable.getHelper().rawQuery(sql, new String[] {publication.code});
                try {
                    while (c.moveToNext()) {
                        if (ProgressTable.readRow(publication, c) != null) doneCount++;
                    }
                } finally {
                    c.close();
                }

            // Rows that readRow accepts count as done; for example, 3 of 8 quizzes gives 300 / 8 =
            // 37.5, which truncates to 37.
            int score = (int) ((float) doneCount * 100 / totalQuizzes);
            PublicationDao.Publication publicationRecord = PublicationDao.getPublicationByCode(publication.code);
            if(publicationRecord != null) {
                publicationRecord.progressMetric = score;
                PublicationDao.updatePublication(publicationRecord);
            }
        }

        return true;
    }

    public RefreshScoreTask(Publication publication) {
        super();
        this.publication = publication;
    }
}
