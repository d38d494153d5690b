/*
 * Computes a publication's overall performance off the main thread. For each quiz with an id, it
 * reads the newest performance row and turns it into a percentage, then averages those percentages
 * over the quizzes that have a row. Quizzes with no rows add nothing to the total or the count.
 * The whole-number average is written to the publication's stored record only when that record
 * exists.
 */
package app.pagemark.storage;

import android.database.Cursor;
import android.os.AsyncTask;

import app.pagemark.model.Publication;
import app.pagemark.model.Quiz;

public class PublicationScoreTask extends AsyncTask<Void, Void, Boolean> {

    public final Publication publication;

    public PublicationScoreTask(Publication publication) {
        super();
        this.publication = publication;
    }

    @Override
    public Boolean doInBackground(Void... arg) {
        int quizCount = 0;
        float totalPercent = 0;
        for (Quiz q : this.publication.getQuizzes()) {
            if (q.quizId != null) {
                // Latest performance row for this quiz
                final String sql = new StringBuilder().append(PerformanceTable.selectSql())
                        .append(" WHERE ")
                        .append(PerformanceTable.Column.PUBLICATION_CODE).append(" = ? AND ")
                        .append(PerformanceTable.Column.QUIZ_ID).append(" = ?")
                        .append(" ORDER BY ")
                        .append(PerformanceTable.Column.ID).append(" DESC LIMIT 1")
                        .toString();
                final String[] args = new String[]{this.publication.code, q.quizId};
                final Cursor cursor = PerformanceTable.getHelper().rawQuery(sql, args);
                try {
                    if (cursor.moveToNext()) {
                        quizCount++;
                        final PerformanceTable.PerformanceRecord record = PerformanceTable.readRecord(this.publication, cursor);
                        // Example: a score of 5 out of a max of 8 gives 62.5.
                        float percent = record.score * 100.0F / record.maxScore;
                        totalPercent += percent;
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading the record throws.
                    cursor.close();
                }
            }
        }

        if (quizCount > 0) {
            // The cast binds before the division, so the float total is truncated first and then
            // divided as integers: 62.5 + 80 = 142.5 becomes 142, and 142 / 2 gives 71.
            int publicationPerformanceMetric = (int) totalPercent / quizCount;

            final PublicationDao.Publication publicationRecord = PublicationDao.getPublicationByCode(publication.code);
            if (publicationRecord != null) {
                publicationRecord.performanceMetric = publicationPerformanceMetric;
                PublicationDao.updatePublication(publicationRecord);
            }
        }
        return true;
    }
}
