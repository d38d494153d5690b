/*
 * Applies the result of a performance sync for one publication. It first lowers each quiz's
 * unsynced-attempt count by the number the sync reported, then sums what remains for the
 * publication. That sum decides whether the publication's sync number is recorded and whether
 * server scores replace the local rows. Server scores are written only when nothing is left
 * unsynced, so a row that still holds attempts is never replaced by one whose count is zero.
 */
package app.pagemark.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pagemark.model.Publication;

public final class PerformanceSyncTransaction implements DatabaseHelper.DatabaseTransaction {

    /**
     * Rows that were sent, each carrying the attempt count to subtract; if this is null, no counts
     * change.
     */
    public final List<PerformanceTable.PerformanceRecord> performanceRows;
    public final Publication publication;
    /**
     * Scores from the server, as objects with quiz_id, score and max_score; null means no scores
     * arrived.
     */
    public final JSONArray quizScores;
    /**
     * Sync number to store on the publication row; -1 means it is not stored.
     */
    public final int syncNum;

    public PerformanceSyncTransaction(
            List<PerformanceTable.PerformanceRecord> performanceRows,
            Publication publication,
            JSONArray quizScores,
            int syncNum) {
        super();
        this.performanceRows = performanceRows;
        this.publication = publication;
        this.quizScores = quizScores;
        this.syncNum = syncNum;
    }

    @Override
    public boolean apply(SQLiteDatabase db) {
        String subtractSyncedAttemptsSql = String.format(
                "UPDATE %s SET %s = MAX(0, %s - ?) WHERE %s = ? AND %s = ?",
                "performance",
                PerformanceTable.Column.UNSYNCED_ATTEMPTS.columnName,
                PerformanceTable.Column.UNSYNCED_ATTEMPTS.columnName,
                PerformanceTable.Column.PUBLICATION_CODE.columnName,
                PerformanceTable.Column.QUIZ_ID.columnName
        );
        final SQLiteStatement subtractSyncedAttemptsStatement = db.compileStatement(subtractSyncedAttemptsSql);

        if (performanceRows != null) {
            // Subtract the synced attempts, never going below zero.
            for (PerformanceTable.PerformanceRecord pr: performanceRows) {
                // Example: 3 stored minus 5 reported gives MAX(0, -2) = 0, while 5 stored minus 3
                // reported leaves 2 unsynced.
                subtractSyncedAttemptsStatement.bindLong(1, pr.unsyncedAttempts);
                subtractSyncedAttemptsStatement.bindString(2, pr.publicationCode);
                subtractSyncedAttemptsStatement.bindString(3, pr.quizId);
                subtractSyncedAttemptsStatement.executeUpdateDelete();
            }
        }
        subtractSyncedAttemptsStatement.close();

        String sumUnsyncedAttemptsForPublicationSql = String.format(
                "SELECT sum(%s) FROM %s WHERE %s = ?",
                PerformanceTable.Column.UNSYNCED_ATTEMPTS.columnName,
                "performance",
                PerformanceTable.Column.PUBLICATION_CODE.columnName
        );
        final SQLiteStatement sumUnsyncedAttemptsForPublicationStatement =
                db.compileStatement(sumUnsyncedAttemptsForPublicationSql);
        sumUnsyncedAttemptsForPublicationStatement.bindString(1, this.publication.code);

        // Counts never go below zero, so this is true only if some row of the publication still
        // has a positive count after the subtraction, which is why the sum must run after it.
        boolean attemptsRemaining = sumUnsyncedAttemptsForPublicationStatement.simpleQueryForLong() > 0;
        sumUnsyncedAttemptsForPublicationStatement.close();
        boolean newQuizScores = quizScores != null;
        // The sync number is saved unless scores arrived while attempts remain; for example,
        // scores present with 2 attempts left skips the update, while no scores at all still
        // records it.
        if ((!attemptsRemaining || !newQuizScores) && this.syncNum != -1) {
            final String sql = String.format(
                    "UPDATE %s SET %s = ? WHERE %s = ?",
                    "publications",
                    PublicationDao.Column.PERFORMANCE_SYNC_NUM.text,
                    PublicationDao.Column.CODE.text
            );
            final SQLiteStatement statement = db.compileStatement(sql);

            statement.bindLong(1, this.syncNum);
            statement.bindString(2, this.publication.code);

            statement.execute();
            statement.close();
        }

        // Store the received scores only when no local attempts are still unsynced.
        if (newQuizScores && !attemptsRemaining) {
            try {
                for (int i = 0; i < quizScores.length(); i++) {
                    JSONObject result = quizScores.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    cv.put(PerformanceTable.Column.PUBLICATION_CODE.columnName, publication.code);
                    cv.put(PerformanceTable.Column.QUIZ_ID.columnName, result.getString("quiz_id"));
                    cv.put(PerformanceTable.Column.SCORE.columnName, result.getString("score"));
                    cv.put(PerformanceTable.Column.MAX_SCORE.columnName, result.getString("max_score"));
                    // Server rows start with zero unsynced attempts, and CONFLICT_REPLACE
                    // overwrites any row they conflict with.
                    cv.put(PerformanceTable.Column.UNSYNCED_ATTEMPTS.columnName, 0);

                    db.insertWithOnConflict("performance", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
