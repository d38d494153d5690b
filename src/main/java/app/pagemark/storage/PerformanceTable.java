/*
 * Stores one score row per publication and quiz in the "performance" table and turns those rows
 * into records that are checked against the publication's quiz progress. saveScore writes or
 * replaces a row and then starts a refresh task; readRecord accepts a row only when its quiz
 * exists and is started or completed, and getUnsynced and deleteInvalidRecords both filter through
 * it. Rows are read by position: Column ordinals are used as cursor indexes, so they only line up
 * with cursors from queries that select `columns` in order, as selectSql and deleteInvalidRecords
 * do. upgradeLegacyTable moves one publication's rows out of performance_v16 into this table. All
 * queries through getHelper share one lazily created QueryHelper.
 */
package app.pagemark.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.pagemark.data.MarkQueries;
import app.pagemark.model.Book;
import app.pagemark.model.Publication;
import app.pagemark.model.Quiz;
import common.query.CursorQuery;

/**
 * Performance is maintained in a table with the following columns:
 *
 * <table>
 * <thead><td>Column Name</td><td>Type</td></thead>
 * <tr><td>Id</td><td>INTEGER PRIMARY KEY AUTOINCREMENT</td></tr>
 * <tr><td>Publication Code</td><td>TEXT NOT NULL</td></tr>
 * <tr><td>Quiz Id</td><td>TEXT NOT NULL</td></tr>
 * <tr><td>Score</td><td>INTEGER NOT NULL</td></tr>
 * <tr><td>Max Score</td><td>INTEGER NOT NULL</td></tr>
 * <tr><td>Unsynced Attempts</td><td>INTEGER NOT NULL</td></tr>
 * <tr><td>Updated</td><td>INTEGER NULL</td></tr>
 * </table>
 */
public class PerformanceTable {
    /**
     * Totals built from the row the cursor is on, except count, which is the number of rows in the
     * whole cursor rather than a value of that row.
     */
    public static class PerformanceSummary {
        public int count;
        public int score;
        public int maxScore;

        /**
         * The cursor must already be on a row, with its columns in the order of `columns`.
         */
        public PerformanceSummary(Cursor cursor) {
            count    = cursor.getCount();
            score    = cursor.getInt(Column.SCORE.ordinal());
            maxScore = cursor.getInt(Column.MAX_SCORE.ordinal());
        }
    }

    /**
     * One performance row together with the quiz progress that readRecord checked it against.
     */
    public static class PerformanceRecord {
        public long                  id;
        public String                publicationCode;
        public String                quizId;
        public int                   score;
        public int                   maxScore;
        public int                   unsyncedAttempts;
        /**
         * Null when the column is NULL; saveScore writes Unix time in seconds here.
         */
        public Integer               updated;
        public Quiz.QuestionProgress quiz;

        public PerformanceRecord(long id, String publicationCode, String quizId, int score, int maxScore, int unsyncedAttempts, Integer updated, Quiz.QuestionProgress quiz) {
            this.id               = id;
            this.publicationCode  = publicationCode;
            this.quizId           = quizId;
            this.score            = score;
            this.maxScore         = maxScore;
            this.unsyncedAttempts = unsyncedAttempts;
            this.updated          = updated;
            this.quiz             = quiz;
        }
    }

    /**
     * Must keep the declaration order of Column, because Column.ordinal() is used as the cursor
     * index for these columns.
     */
    public static final String[] columns = new String[]{
            Column.ID.columnName
          , Column.PUBLICATION_CODE.columnName
          , Column.QUIZ_ID.columnName
          , Column.SCORE.columnName
          , Column.MAX_SCORE.columnName
          , Column.UNSYNCED_ATTEMPTS.columnName
          , Column.UPDATED.columnName
    };

    /**
     * Performance record columns
     */
    public static enum Column {
        /**
         * Reordering or inserting constants shifts every ordinal and breaks cursor reads unless
         * `columns` and the table keep the same order.
         */
        ID("_id")
      , PUBLICATION_CODE("publication_code")
      , QUIZ_ID("quiz_id")
      , SCORE("score")
      , MAX_SCORE("max_score")
      , UNSYNCED_ATTEMPTS("unsynced_attempts")
      , UPDATED("updated")
      ;

        public String columnName;
        private Column(String columnName) {
            this.columnName = columnName;
        }

        /**
         * Returning the column name lets constants be appended straight into SQL strings, as
         * saveScore, getUnsynced and createTable do.
         */
        @Override
        public String toString() {
            return columnName;
        }
    }

    public static void refreshPublication(Publication publication) {
        MarkQueries.refresh(publication, false);
    }

    /**
     * Returns as soon as the task is started; saveScore calls this after every write.
     */
    public static void scheduleRefresh(Publication publication) {
        PublicationScoreTask task = new PublicationScoreTask(publication);
        task.execute();
    }

    /**
     * Deletes the records of the publication whose quiz is gone or neither started nor completed.
     */
    public static void deleteInvalidRecords(SQLiteDatabase db, Publication publication) {
        // All ids are collected first and deleted only after the cursor is closed, so no row is
        // removed while the cursor is still reading the table.
        Cursor cursor = db.query(
                "performance",
                columns,
                String.format("%s = ?", Column.PUBLICATION_CODE.columnName),
                new String[] {publication.code},
                null, null, null
        );

        List<Integer> deleteIds = new ArrayList<Integer>();
        try {
            while(cursor.moveToNext()) {
                // Null covers a missing quiz, no progress, progress neither started nor completed,
                // and any read failure that readRecord catches, so all of these rows are deleted.
                if(readRecord(publication, cursor) == null) {
                    deleteIds.add(cursor.getInt(Column.ID.ordinal()));
                }
            }
        } finally {
            cursor.close();
        }

        // One compiled statement is reused for every id by rebinding its single argument.
        SQLiteStatement deleteStatement = db.compileStatement(String.format(
                "DELETE FROM %s WHERE %s = ?",
                "performance",
                Column.ID.columnName
        ));

        for(int id : deleteIds) {
            deleteStatement.bindLong(1, id);
            deleteStatement.executeUpdateDelete();
        }
        deleteStatement.close();
    }

    /**
     * Removes every row of the publication, with no validity check.
     */
    public static void deleteByPublication(SQLiteDatabase db, String publicationCode) {
        db.delete("performance",
                String.format("%s = ?", Column.PUBLICATION_CODE.columnName),
                new String[] {publicationCode}
        );
    }

    /**
     * Uses selectSql, so the returned rows keep the column order that Column ordinals expect.
     */
    public static CursorQuery queryByPublication(Publication publication) {
        String where = String.format("%s = ?", Column.PUBLICATION_CODE.columnName);
        String[] args = new String[] {publication.code};
        String sql = where != null ? selectSql() + " WHERE " + where : selectSql();
        return getHelper().query(sql, args);
    }

    /**
     * Returns null when no row matches. Ordering by _id descending makes the most recently
     * inserted row the one that is read.
     */
    public static PerformanceSummary findSummary(Publication publication, String questionSetId) {
        String where = String.format("%s = ? AND %s = ?",
                Column.PUBLICATION_CODE.columnName,
                Column.QUIZ_ID.columnName);
        String orderBy = new StringBuilder()
                .append(" ORDER BY ")
                .append(Column.ID)
                .append(" DESC")
                .toString();
        Cursor c = getHelper().rawQuery(
                selectSql() + " WHERE " + where + orderBy,
                new String[] {publication.code, questionSetId}
        );

        try {
            // The cursor is closed in the finally block whether or not a row was found.
            if (c.moveToFirst()) return new PerformanceSummary(c);
            else return null;
        } finally {
            c.close();
        }
    }

    /**
     * Never throws for a bad row and returns null instead; if getQuiz returns null, the
     * NullPointerException from reading .progress is caught below and also gives null.
     */
    public static PerformanceRecord readRecord(Publication publication, Cursor c) {
        try {
            long    id               = c.getLong(Column.ID.ordinal());
            String  publicationCode  = c.getString(Column.PUBLICATION_CODE.ordinal());
            String  quizId           = c.getString(Column.QUIZ_ID.ordinal());
            int     score            = c.getInt(Column.SCORE.ordinal());
            int     maxScore         = c.getInt(Column.MAX_SCORE.ordinal());
            int     unsyncedAttempts = c.getInt(Column.UNSYNCED_ATTEMPTS.ordinal());
            // isNull is checked first because getInt reads a NULL as 0, which would make a missing
            // time look like 0.
            Integer updated          = c.isNull(Column.UPDATED.ordinal()) ? null : c.getInt(Column.UPDATED.ordinal());

            Quiz.QuestionProgress quiz = publication.getQuiz(quizId).progress;
            // A row is kept when either flag is set; for example, started false and completed true
            // still gives a record.
            if(quiz == null || !(quiz.started || quiz.completed)) {
                // no progress, or not started/finished
                return null;
            }

            return new PerformanceRecord(
                    id,
                    publicationCode,
                    quizId,
                    score,
                    maxScore,
                    unsyncedAttempts,
                    updated,
                    quiz
            );
        } catch(NullPointerException ex) {
            return null;
        } catch(IllegalStateException ex) {
            return null;
        } catch(Publication.InvalidDataException ex) {
            return null;
        }
    }

    /**
     * Returns rows with at least one unsynced attempt in _id order. Rows that readRecord rejects
     * are left out of the list but stay in the table.
     */
    public static List<PerformanceRecord> getUnsynced(Publication publication) {
        List<PerformanceRecord> retval = new ArrayList<PerformanceRecord>();
        Cursor c = getHelper().rawQuery(
                selectSql() + " WHERE "
                        + Column.PUBLICATION_CODE
                        + " = ? "
                        + " AND " + Column.UNSYNCED_ATTEMPTS + " > 0"
                        + " ORDER BY " + Column.ID
                , new String[] {publication.code}
        );
        try {
            while(c.moveToNext()) {
                PerformanceRecord row = readRecord(publication, c);
                if(row != null) {
                    retval.add(row);
                }
            }
        } finally {
            c.close();
        }

        return retval;
    }

    /**
     * Appends a comma after every column and strips the last one, giving "SELECT
     * _id,publication_code,quiz_id,score,max_score,unsynced_attempts,updated FROM performance".
     */
    public static String selectSql() {
        StringBuilder sb = new StringBuilder();
        for(String column : columns) {
            sb.append(column).append(",");
        }

        return String.format(
                "SELECT %s FROM %s",
                sb.toString().replaceAll(",$", ""),
                "performance"
        );
    }

    /**
     * Relies on UNIQUE(publication_code, quiz_id): INSERT OR REPLACE deletes the old row and
     * inserts a new one, so the row gets a new _id. The subquery reads the old count before the
     * replacement, so 2 unsynced attempts become 3, and a quiz with no row starts at 1.
     */
    public static void saveScore(Book book, String quizId, int score, int max) {
        Publication publication = book.getPublication();
        String sql = new StringBuilder()
                .append("INSERT OR REPLACE INTO ").append("performance").append(" (")
                .append(Column.PUBLICATION_CODE).append(", ")
                .append(Column.QUIZ_ID).append(", ")
                .append(Column.SCORE).append(", ")
                .append(Column.MAX_SCORE).append(", ")
                .append(Column.UNSYNCED_ATTEMPTS).append(", ")
                .append(Column.UPDATED).append(") VALUES (?, ?, ?, ?, ")
                .append("COALESCE((SELECT ").append(Column.UNSYNCED_ATTEMPTS).append(" + 1 FROM ")
                .append("performance").append(" WHERE ")
                .append(Column.PUBLICATION_CODE).append(" = ? AND ")
                .append(Column.QUIZ_ID).append(" = ?), 1)")
                .append(", ?) ")
                .toString()
        ;

        // Seven values fill the placeholders in order: four column values, the code and quiz id
        // again for the subquery, then the update time.
        Object[] values = new Object[7];
        values[0] = publication.code;
        values[1] = quizId;
        values[2] = score;
        values[3] = max;
        values[4] = publication.code;
        values[5] = quizId;
        // Unix time in seconds, cast to int.
        values[6] = (int)(System.currentTimeMillis() / 1000L);

        getHelper().execute(sql, values);
        scheduleRefresh(publication);
    }

    /**
     * Looks up performance_v16 in sqlite_master and returns at once when the table does not exist.
     */
    public static void upgradeLegacyTable(SQLiteDatabase upgradeDb, Publication publication) {
        Cursor tables = upgradeDb.query("sqlite_master", null, "type='table' AND name='performance_v16'",
                null, null, null, null, null);
        boolean hasLegacyTable;
        try {
            hasLegacyTable = tables.moveToFirst();
        } finally {
            tables.close();
        }
        // nothing to migrate without the old table
        if (!hasLegacyTable) {
            return;
        }

        // copies the last legacy score of each quiz, counting the attempts that were never uploaded
        String copySql = "INSERT INTO performance (publication_code, quiz_id, score, max_score, unsynced_attempts, updated) "
                + "SELECT publication_code, ?, score, max_score, unsynced_attempts, created FROM ("
                + "SELECT sum(1 - is_uploaded) AS unsynced_attempts, max(_id) AS last_record FROM performance_v16 "
                + "WHERE publication_code = ? AND chapter_id = ?) performance_lr "
                + "INNER JOIN performance_v16 AS performance_scores ON (performance_lr.last_record = performance_scores._id);";

        // For a quiz with no legacy rows, the aggregate still yields one row, but last_record is
        // NULL, so the join matches nothing and no row is inserted. With is_uploaded values 1, 0,
        // 0, unsynced_attempts is 2, and the score comes from the row with the highest _id.
        SQLiteStatement stmt = upgradeDb.compileStatement(copySql);
        List<Quiz> quizzes = publication.getQuizzes();
        try {
            for(Quiz q : quizzes) {
                String quizId = q.quizId;
                // Quizzes without a quizId are skipped; the quiz's chapterId is matched against
                // the legacy chapter_id.
                if (quizId != null) {
                    stmt.bindString(1, quizId);
                    stmt.bindString(2, publication.code);
                    stmt.bindString(3, q.chapterId);
                    stmt.executeInsert();
                }
            }
        } finally {
            stmt.close();
        }

        // Only this publication's legacy rows are removed. The table is dropped once no rows of
        // any publication remain, so the migration can run one publication at a time.
        upgradeDb.delete("performance_v16",
                "publication_code = ?",
                new String[] {publication.code}
        );
        SQLiteStatement countStmt = upgradeDb.compileStatement("SELECT COUNT(*) FROM performance_v16");
        long legacyRows = countStmt.simpleQueryForLong();
        countStmt.close();

        if (legacyRows == 0L) {
            upgradeDb.execSQL("DROP TABLE performance_v16");
        }
    }

    /**
     * The UNIQUE pair is what makes saveScore replace a quiz's row instead of adding a second one.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
                .append("CREATE TABLE ").append("performance").append(" ( ")
                    .append(Column.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(Column.PUBLICATION_CODE).append(" TEXT NOT NULL, ")
                    .append(Column.QUIZ_ID).append(" TEXT NOT NULL, ")
                    .append(Column.SCORE).append(" INTEGER NOT NULL, ")
                    .append(Column.MAX_SCORE).append(" INTEGER NOT NULL, ")
                    .append(Column.UNSYNCED_ATTEMPTS).append(" INTEGER NOT NULL, ")
                    .append(Column.UPDATED).append(" INTEGER NULL")
                    .append(",UNIQUE(")
                        .append(Column.PUBLICATION_CODE)
                        .append(", ")
                        .append(Column.QUIZ_ID)
                        .append(")")
                .append(");")
                .toString();
        db.execSQL(sql);
    }

    /**
     * Shared by every query in this class and created on the first getHelper call unless it was
     * already set.
     */
    public static QueryHelper helper;
    public static QueryHelper getHelper() {
        if(helper == null) {
            helper = new QueryHelper();
        }
        return helper;
    }
}
