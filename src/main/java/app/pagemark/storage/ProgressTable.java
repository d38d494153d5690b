/*
 * Keeps per-task quiz progress for publications in the SQLite table progress. Rows are written by
 * saveProgress and seedRandomProgress and read back with buildSelectQuery. readRow turns each row
 * into a ProgressRecord by resolving its page and task against the Publication, and yields null
 * when that fails. The columns array and ProgressColumn share one order, because every read uses
 * the enum ordinal as the cursor index. Helper-based methods share one lazily created QueryHelper,
 * while the delete methods and createTable use a caller-supplied SQLiteDatabase.
 */
package app.pagemark.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.pagemark.data.MarkQueries;
import app.pagemark.model.Book;
import app.pagemark.model.Publication;
import app.pagemark.model.Quiz;
import common.query.CursorQuery;
import common.sql.SqlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProgressTable {
    public static QueryHelper helper;

    /**
     * Must list columns in ProgressColumn declaration order: queries over this array are read back
     * by ordinal(), so reordering an entry shifts every value readRow and deleteStaleRows read.
     */
    public static final String[] columns = {
            ProgressColumn.ID.columnName,
            ProgressColumn.PUBLICATION_CODE.columnName,
            ProgressColumn.CHAPTER_ID.columnName,
            ProgressColumn.PAGE_ID.columnName,
            ProgressColumn.TASK_ID.columnName,
            ProgressColumn.IS_COMPLETED.columnName,
            ProgressColumn.IS_UPLOADED.columnName,
            ProgressColumn.CREATED.columnName
    };

    public static void saveProgress(
            Book book,
            Quiz quiz,
            Quiz.Task task,
            boolean isCompleted,
            boolean isUploaded) {

        Publication publication = book.getPublication();
        // Only dataVersion 2 publications keep progress; for any other value nothing is written
        // and no task starts.
        if (publication.dataVersion != 2) {
            return;
        }

        ContentValues values = new ContentValues();
        // PAGE_ID is left NULL and CREATED takes its schema default, while both flags are stored
        // as 1 or 0 to pass the CHECK (... IN (0, 1)) constraints.
        values.put(ProgressColumn.PUBLICATION_CODE.columnName, publication.code);
        values.put(ProgressColumn.CHAPTER_ID.columnName, quiz.id);
        values.put(ProgressColumn.TASK_ID.columnName, task.id);
        values.put(ProgressColumn.IS_COMPLETED.columnName, isCompleted ? 1 : 0);
        values.put(ProgressColumn.IS_UPLOADED.columnName, isUploaded ? 1 : 0);
        // UNIQUE(publication_code, task_id) allows one row per task, which a repeated save for the
        // same task runs into.
        getHelper().insertOrReplace("progress", values, 4);

        if (publication.dataVersion == 2) {
            new RefreshScoreTask(publication).execute();
        }
    }

    public static CursorQuery queryByPublication(Publication publication) {
        // The code is bound to the ? placeholder, giving SELECT _id,...,created FROM progress
        // WHERE publication_code = ?.
        String selection = String.format("%s = ?", ProgressColumn.PUBLICATION_CODE.columnName);
        String[] selectionArgs = { publication.code };
        String query = selection != null
                ? buildSelectQuery() + " WHERE " + selection
                : buildSelectQuery();
        return getHelper().query(query, selectionArgs);
    }

    public static void refreshPublication(Publication publication) {
        MarkQueries.refresh(publication, false);
    }

    // Inserts progress rows for a random number of leading tasks of every quiz.
    public static void seedRandomProgress(Publication publication) {
        Random rand = new Random();
        if (publication.dataVersion == 2) {
            for (Quiz quiz : publication.getQuizzes()) {
                int count = 0;
                // The bound is redrawn on each pass, so the loop stops at the first draw not above
                // count: with 3 tasks it goes on while nextInt(4) gives 1 to 3, then 2 or 3, then
                // 3. Since nextInt(size + 1) never exceeds size, count stays below size and
                // get(count) is in range.
                while (!quiz.tasks.isEmpty() && count < rand.nextInt(quiz.tasks.size() + 1)) {
                    ContentValues values = new ContentValues();
                    values.put(ProgressColumn.PUBLICATION_CODE.columnName, publication.code);
                    values.put(ProgressColumn.CHAPTER_ID.columnName, quiz.id);
                    values.put(
                            ProgressColumn.TASK_ID.columnName, quiz.tasks.get(count).id);
                    // Seeded rows take the defaults (completed 1, not uploaded, no page, current
                    // time), and a plain insert meets UNIQUE(publication_code, task_id) if the
                    // task already has a row.
                    getHelper().insert("progress", values);
                    count++;
                }
            }
        }
    }

    // Removes rows of the publication that no longer resolve to a valid record.
    public static void deleteStaleRows(SQLiteDatabase db, Publication publication) {
        // Ids are gathered first and deleted only after the cursor is closed, so the scan never
        // walks rows being removed.
        List<Integer> delIds = new ArrayList<>();
        Cursor cursor = db.query(
                "progress",
                columns,
                String.format("%s = ?", ProgressColumn.PUBLICATION_CODE.columnName),
                new String[] { publication.code },
                null,
                null,
                null);
        try {
            while (cursor.moveToNext()) {
                // A null from readRow is the only staleness test: the page, task or data did not
                // resolve.
                if (readRow(publication, cursor) == null) {
                    delIds.add(cursor.getInt(ProgressColumn.ID.ordinal()));
                }
            }
        } finally {
            cursor.close();
        }

        SQLiteStatement statement = db.compileStatement(
                String.format("DELETE FROM %s WHERE %s = ?",
                        "progress",
                        ProgressColumn.ID.columnName));
        for (Integer delId : delIds) {
            statement.bindLong(1, delId.longValue());
            statement.executeUpdateDelete();
        }
        statement.close();
    }

    public static void deleteByPublication(SQLiteDatabase db, String publicationCode) {
        // Drops every progress row of the code unchecked, unlike deleteStaleRows.
        db.delete("progress",
                String.format("%s = ?", ProgressColumn.PUBLICATION_CODE.columnName),
                new String[] { publicationCode });
    }

    public static ProgressRecord findByTask(Publication publication, String taskId) {
        String selection = String.format(
                "%s = ? AND %s = ?",
                ProgressColumn.PUBLICATION_CODE.columnName,
                ProgressColumn.TASK_ID.columnName);
        String[] selectionArgs = { publication.code, taskId };
        try (
                Cursor cursor = getHelper().rawQuery(buildSelectQuery() + " WHERE " + selection,
                        selectionArgs)) {
            // The unique publication and task pair allows at most one match; null means no row or
            // a row readRow rejects.
            if (cursor.moveToFirst()) {
                return readRow(publication, cursor);
            }
            return null;

        }
    }

    public static List<ProgressRecord> findNotUploaded(Publication publication) {
        List<ProgressRecord> progressRecords = new ArrayList<>();
        // The enum constant appends as its column name via toString, and appendCondition adds the
        // is_uploaded test after the trailing AND.
        String query = SqlBuilder.appendCondition(new StringBuilder()
                        .append(buildSelectQuery())
                        .append(" WHERE ")
                        .append(ProgressColumn.PUBLICATION_CODE)
                        .append(" = ?  AND "),
                ProgressColumn.IS_UPLOADED,
                "= 0");
        try (
                Cursor cursor = getHelper().rawQuery(query, new String[] { publication.code })) {
            while (cursor.moveToNext()) {
                ProgressRecord progress = readRow(publication, cursor);
                // Unresolvable rows are skipped, so the list can be shorter than the matching
                // rows.
                if (progress != null) {
                    progressRecords.add(progress);
                }
            }
        }

        return progressRecords;
    }

    public static void startSync(Publication publication) {
        if (publication.dataVersion == 2) {
            new RefreshScoreTask(publication).execute();
        }
    }

    public static ProgressRecord readRow(Publication publication, Cursor cursor) {
        try {
            int id = cursor.getInt(ProgressColumn.ID.ordinal());
            int created = cursor.getInt(ProgressColumn.CREATED.ordinal());
            String publicationCode = cursor.getString(ProgressColumn.PUBLICATION_CODE.ordinal());
            String pageId = cursor.getString(ProgressColumn.PAGE_ID.ordinal());
            // A null page_id gives a null page with no lookup; otherwise the publication resolves
            // it.
            Quiz.Page page = pageId != null ? publication.getPage(pageId) : null;
            String taskId = cursor.getString(ProgressColumn.TASK_ID.ordinal());
            int isCompleted = cursor.getInt(ProgressColumn.IS_COMPLETED.ordinal());
            int isUploaded = cursor.getInt(ProgressColumn.IS_UPLOADED.ordinal());

            return new ProgressRecord(id, publicationCode, page, publication.getTask(
                    taskId),
                    isCompleted, isUploaded, created);
        } catch (NullPointerException | IllegalStateException | Publication.InvalidDataException ignored) {
            return null;
        }
    }

    public static String buildSelectQuery() {
        StringBuilder sb = new StringBuilder();
        for (String col : columns) {
            sb.append(col).append(",");
        }
        // The regex removes only the last comma, e.g. "_id,created," becomes "_id,created".
        String sq = sb.toString().replaceAll(",$", "");
        return String.format("SELECT %s FROM %s",
                sq,
                "progress");
    }

    public static void createTable(SQLiteDatabase db) {
        // SQLite counts NULLs as distinct in UNIQUE, so rows lacking page_id or task_id never
        // collide on those pairs; created defaults to Unix seconds.
        db.execSQL(SqlBuilder.begin("CREATE TABLE progress ( ")
                .append(ProgressColumn.ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(ProgressColumn.PUBLICATION_CODE)
                .append(" TEXT NOT NULL, ")
                .append(ProgressColumn.CHAPTER_ID)
                .append(" TEXT NOT NULL, ")
                .append(ProgressColumn.PAGE_ID)
                .append(" TEXT NULL, ")
                .append(ProgressColumn.TASK_ID)
                .append(" TEXT NULL, ")
                .append(ProgressColumn.IS_COMPLETED)
                .append(" INTEGER NOT NULL CHECK (")
                .append(ProgressColumn.IS_COMPLETED)
                .append(" IN (0, 1)) DEFAULT 1, ")
                .append(ProgressColumn.IS_UPLOADED)
                .append(" INTEGER NOT NULL CHECK (")
                .append(ProgressColumn.IS_UPLOADED)
                .append(" IN (0, 1)) DEFAULT 0, ")
                .append(ProgressColumn.CREATED)
                .append(" INTEGER NOT NULL DEFAULT (strftime('%s','now')), ")
                .append("UNIQUE(")
                .append(ProgressColumn.PUBLICATION_CODE)
                .append(", ")
                .append(ProgressColumn.PAGE_ID)
                .append("), ")
                .append("UNIQUE(")
                .append(ProgressColumn.PUBLICATION_CODE)
                .append(", ")
                .append(ProgressColumn.TASK_ID)
                .append("));")
                .toString());
    }

    public static QueryHelper getHelper() {
        // Created on first call and then shared by every helper-based method.
        if (helper == null) {
            helper = new QueryHelper();
        }
        return helper;
    }

    public enum ProgressColumn {
        ID("_id"),
        PUBLICATION_CODE("publication_code"),
        CHAPTER_ID("chapter_id"),
        PAGE_ID("page_id"),
        TASK_ID("task_id"),
        IS_COMPLETED("is_completed"),
        IS_UPLOADED("is_uploaded"),
        CREATED("created");

        public String columnName;

        ProgressColumn(String columnName) {
            this.columnName = columnName;
        }

        /**
         * Returning the column name lets constants be appended straight into SQL text, as
         * createTable does.
         */
        @Override
        public String toString() {
            return columnName;
        }
    }

    /**
     * Keeps the row id, resolved task, and completed only when is_completed is exactly 1.
     */
    public static class ProgressRecord {
        public int id;
        public Quiz.Task task;
        public boolean completed;

        public ProgressRecord(
                int id, String publicationCode, Quiz.Page page, Quiz.Task task, int isCompleted,
                int isUploaded, int created) {
            this.id = id;
            this.task = task;
            this.completed = isCompleted == 1;
        }
    }
}
