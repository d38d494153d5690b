/*
 * Implements the helper's DatabaseTransaction by filling the performance table for one
 * publication, writing a row for each question whose linked quiz is scored or tracked. Each row
 * gets a random score out of 100, and about one in four eligible questions is skipped at random.
 * The attempt column is read from the old row before INSERT OR REPLACE swaps it, so a replaced row
 * keeps counting: a row holding 2 attempts becomes 3, and a new row starts at 1.
 */
package app.pagemark.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Random;

import app.pagemark.model.Publication;
import app.pagemark.model.Quiz;

public final class PerformanceInsertTransaction implements DatabaseHelper.DatabaseTransaction {

    public final Publication publication;

    public PerformanceInsertTransaction(Publication publication) {
        this.publication = publication;
    }

    @Override
    public boolean apply(SQLiteDatabase db) {
        final StringBuilder b = new StringBuilder("INSERT OR REPLACE INTO performance (");
        b.append(PerformanceTable.Column.PUBLICATION_CODE).append(", ")
                .append(PerformanceTable.Column.QUIZ_ID).append(", ")
                .append(PerformanceTable.Column.SCORE).append(", ")
                .append(PerformanceTable.Column.MAX_SCORE).append(", ")
                .append(PerformanceTable.Column.UNSYNCED_ATTEMPTS).append(", ")
                .append(PerformanceTable.Column.UPDATED).append(")");
        // Unsynced attempts are incremented for an existing row, else start at 1
        b.append(" VALUES (?, ?, ?, ?, COALESCE(")
                .append("(SELECT ")
                .append(PerformanceTable.Column.UNSYNCED_ATTEMPTS)
                .append(" + 1 FROM ")
                .append("performance")
                .append(" WHERE ")
                .append(PerformanceTable.Column.PUBLICATION_CODE)
                .append(" = ? AND ")
                .append(PerformanceTable.Column.QUIZ_ID)
                .append(" = ?), 1), ?) ");

        // One statement is compiled once and rebound for every row; parameters 5 and 6 repeat the
        // publication code and quiz id for the attempt subquery.
        Random random = new Random();
        final SQLiteStatement statement = db.compileStatement(b.toString());
        for (Quiz quiz: publication.getQuizzes()) {
            for (Quiz.Question q: quiz.questions) {
                if (q.linkedQuiz != null && (q.linkedQuiz.scored || q.linkedQuiz.tracked)) {
                    // nextInt(4) yields 0 to 3, so drawing 0 skips about 25 percent of the
                    // eligible questions.
                    if (random.nextInt(4) == 0) {
                        continue;
                    }
                    statement.bindString(1, publication.code);
                    statement.bindString(2, q.linkedQuiz.quizId);
                    // nextInt(101) gives 0 to 100 inclusive, which matches the max score of 100
                    // bound next.
                    statement.bindLong(3, random.nextInt(101));
                    statement.bindLong(4, 100);
                    statement.bindString(5, publication.code);
                    statement.bindString(6, q.linkedQuiz.quizId);
                    // Stored in whole seconds, not milliseconds.
                    statement.bindLong(7, System.currentTimeMillis() / 1000L);
                    statement.executeInsert();
                }
            }
        }
        statement.close();

        return true;
    }
}
