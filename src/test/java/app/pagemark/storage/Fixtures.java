/*
 * Builds the two-quiz publication that the storage tests share, saves a matching publication row
 * through PublicationDao, and gives tests the app database and a row counter. Every helper reaches
 * the database through DatabaseHelper.getInstance(), so init must already have run.
 */
package app.pagemark.storage;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import app.pagemark.model.Publication;
import app.pagemark.model.Quiz;

/** A small publication and its stored row, shared by the storage tests. */
final class Fixtures {
    private Fixtures() {
    }

    /**
     * Quiz c1 (quizId q1): pages p1 (number 3, section 0) and p2 (number 1, section 1), tasks
     * t1, t2. Quiz c2 (quizId q2): page p3 (number 2, section 1), task t3. Both started.
     */
    static Publication publication(String code, int dataVersion) {
        Quiz first = quiz("c1", "q1", "ch1");
        Quiz second = quiz("c2", "q2", "ch2");
        Publication.Section s0 = new Publication.Section(0);
        Publication.Section s1 = new Publication.Section(1);
        first.pages.add(new Quiz.Page("p1", 3, first, s0));
        first.pages.add(new Quiz.Page("p2", 1, first, s1));
        second.pages.add(new Quiz.Page("p3", 2, second, s1));
        first.tasks.addAll(Arrays.asList(new Quiz.Task("t1"), new Quiz.Task("t2")));
        second.tasks.add(new Quiz.Task("t3"));
        // sectionCount 2 matches the sections s0 and s1. The constructor then sets c1's position
        // to 0 and c2's to 1.
        return new Publication(code, dataVersion, 2, new ArrayList<>(Arrays.asList(first, second)));
    }

    static Quiz quiz(String id, String quizId, String chapterId) {
        Quiz quiz = new Quiz(id, quizId, chapterId);
        // Each quiz starts as started and not completed; the performance tests expect only started
        // quizzes among the unsynced rows.
        quiz.progress = new Quiz.QuestionProgress(true, false);
        return quiz;
    }

    /**
     * Passes the code, a title built from it and a lower-case form of that title; every other
     * argument is zero, null, false or 1.
     */
    static PublicationDao.Publication record(String code) {
        return new PublicationDao.Publication(0, code, "Title " + code, null, null, 1, 1, 0, 0, 0, 0,
                null, null, 0, null, 0, 0, 0, "title " + code, 0, false, 0, null);
    }

    /**
     * Saves the row, then reads it back by code, so the caller gets what the database stored.
     */
    static PublicationDao.Publication saved(String code) {
        PublicationDao.savePublication(record(code));
        return PublicationDao.getPublicationByCode(code);
    }

    static SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    /**
     * The where text is pasted into the SQL and only args are bound; a where of "1" counts every
     * row.
     */
    static long count(String table, String where, String... args) {
        return DatabaseUtils.longForQuery(db(), "SELECT count(*) FROM " + table + " WHERE " + where, args);
    }
}
