/*
 * Exercises the performance table through PerformanceTable, its insert and sync transactions and
 * the legacy upgrade, using fixture publication A. Each test first makes Robolectric's AsyncTask
 * executor run tasks on the calling thread, so metric refreshes have finished before the
 * assertions read the publication row. It also saves A's row for those refreshes to update.
 */
package app.pagemark.storage;

import static app.pagemark.storage.Fixtures.count;
import static app.pagemark.storage.Fixtures.db;
import static app.pagemark.storage.Fixtures.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import app.pagemark.model.Book;
import app.pagemark.model.Publication;
import app.pagemark.model.Quiz;
import common.query.CursorQuery;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTableTest {
    private final Publication publication = Fixtures.publication("A", 2);
    private final Book book = new Book(publication);

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        saved("A");
    }

    private long attempts(String quizId) {
        // Reads one quiz's unsynced_attempts; longForQuery throws when no row matches, so call
        // this only for quizzes that have a row.
        return DatabaseUtils.longForQuery(db(), "SELECT unsynced_attempts FROM performance WHERE quiz_id = ?", new String[] {quizId});
    }

    /**
     * Syncs the rows that getUnsynced returns at call time, so later saves are not among them; a
     * null scores string becomes a null JSONArray.
     */
    private boolean sync(int syncNum, String scores) throws Exception {
        return PublicationDao.getInstance().runTransaction(new PerformanceSyncTransaction(
                PerformanceTable.getUnsynced(publication), publication, scores == null ? null : new JSONArray(scores), syncNum));
    }

    @Test
    public void savesOneRowPerQuizAndAveragesTheLatestPercentages() {
        PerformanceTable.saveScore(book, "q1", 10, 60);
        PerformanceTable.saveScore(book, "q1", 45, 60);
        PerformanceTable.saveScore(book, "q2", 20, 80);

        assertEquals(1, count("performance", "quiz_id = ?", "q1"));
        assertEquals(45, PerformanceTable.findSummary(publication, "q1").score);
        assertEquals(2, attempts("q1"));
        assertEquals(50, PublicationDao.getPublicationByCode("A").performanceMetric);
    }

    @Test
    public void unsyncedLeavesOutSyncedRowsAndQuizzesNotStarted() {
        PerformanceTable.saveScore(book, "q1", 45, 60);
        PerformanceTable.saveScore(book, "q2", 20, 80);
        db().execSQL("UPDATE performance SET unsynced_attempts = 0 WHERE quiz_id = ?", new Object[] {"q2"});

        List<PerformanceTable.PerformanceRecord> unsynced = PerformanceTable.getUnsynced(publication);
        assertEquals(1, unsynced.size());
        assertEquals("q1", unsynced.get(0).quizId);
        assertNull(PerformanceTable.findSummary(publication, "q9"));
        try (CursorQuery rows = PerformanceTable.queryByPublication(publication)) {
            assertEquals(2, rows.getCount());
        }

        publication.quizzes.get(0).progress.started = false;
        assertTrue(PerformanceTable.getUnsynced(publication).isEmpty());
    }

    @Test
    public void deletesRecordsThatReadRecordRejects() {
        PerformanceTable.saveScore(book, "q1", 45, 60);
        PerformanceTable.saveScore(book, "q2", 20, 80);
        PerformanceTable.saveScore(book, "q9", 1, 2);
        publication.quizzes.get(1).progress = null;
        ShadowCloseGuard.reset();

        PerformanceTable.deleteInvalidRecords(db(), publication);

        assertTrue(ShadowCloseGuard.getErrors().isEmpty());

        assertEquals(1, count("performance", "1"));
        assertEquals(45, PerformanceTable.findSummary(publication, "q1").score);
    }

    @Test
    public void upgradeMovesEachQuizsLastLegacyScoreAndDropsTheEmptyTable() {
        db().execSQL("CREATE TABLE performance_v16 (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_code TEXT, "
                + "chapter_id TEXT, score INTEGER, max_score INTEGER, is_uploaded INTEGER, created INTEGER)");
        String insert = "INSERT INTO performance_v16 (publication_code, chapter_id, score, max_score, is_uploaded, created) VALUES (?, ?, ?, 50, ?, ?)";
        db().execSQL(insert, new Object[] {"A", "ch1", 10, 0, 100});
        db().execSQL(insert, new Object[] {"A", "ch1", 20, 1, 200});
        db().execSQL(insert, new Object[] {"A", "ch1", 30, 0, 300});
        db().execSQL(insert, new Object[] {"B", "ch1", 40, 0, 400});

        PerformanceTable.upgradeLegacyTable(db(), publication);

        assertEquals(1, count("performance", "1"));
        assertEquals(30, PerformanceTable.findSummary(publication, "q1").score);
        assertEquals(2, attempts("q1"));
        assertEquals(1, count("performance", "updated = 300"));
        assertEquals(1, count("performance_v16", "1"));

        PerformanceTable.upgradeLegacyTable(db(), Fixtures.publication("B", 2));
        assertEquals(0, count("sqlite_master", "name = ?", "performance_v16"));
    }

    @Test
    public void insertTransactionScoresOnlyScoredOrTrackedLinkedQuizzes() {
        Quiz scored = publication.quizzes.get(1);
        scored.scored = true;
        Quiz plain = publication.quizzes.get(0);
        for (int i = 0; i < 20; i++) {
            plain.questions.add(new Quiz.Question(scored));
            plain.questions.add(new Quiz.Question(plain));
            plain.questions.add(new Quiz.Question(null));
        }

        assertTrue(PublicationDao.getInstance().runTransaction(new PerformanceInsertTransaction(publication)));

        List<PerformanceTable.PerformanceRecord> rows = PerformanceTable.getUnsynced(publication);
        assertEquals(1, count("performance", "1"));
        assertEquals(1, rows.size());
        assertEquals("q2", rows.get(0).quizId);
        assertEquals(100, rows.get(0).maxScore);
    }

    @Test
    public void syncSubtractsAcknowledgedAttemptsAndStoresTheServersScores() throws Exception {
        PerformanceTable.saveScore(book, "q1", 45, 60);

        assertTrue(sync(7, "[{\"quiz_id\":\"q2\",\"score\":\"8\",\"max_score\":\"10\"}]"));

        assertEquals(0, attempts("q1"));
        assertEquals(8, PerformanceTable.findSummary(publication, "q2").score);
        assertEquals(7, PublicationDao.getPublicationByCode("A").performanceSyncNum);
        assertTrue(sync(-1, null));
        assertEquals(7, PublicationDao.getPublicationByCode("A").performanceSyncNum);
    }

    @Test
    public void syncKeepsScoresAndNumberBackWhileAttemptsArePending() throws Exception {
        PerformanceTable.saveScore(book, "q1", 45, 60);
        List<PerformanceTable.PerformanceRecord> sent = PerformanceTable.getUnsynced(publication);
        PerformanceTable.saveScore(book, "q1", 50, 60);
        PerformanceTable.saveScore(book, "q2", 5, 10);
        sent.get(0).unsyncedAttempts = 5;
        sent.get(0).quizId = "q2";

        assertTrue(PublicationDao.getInstance().runTransaction(new PerformanceSyncTransaction(sent, publication,
                new JSONArray("[{\"quiz_id\":\"q2\",\"score\":\"8\",\"max_score\":\"10\"}]"), 7)));

        assertEquals(0, attempts("q2"));
        assertEquals(2, attempts("q1"));
        assertEquals(0, count("performance", "score = 8"));
        assertEquals(0, PublicationDao.getPublicationByCode("A").performanceSyncNum);
    }

    @Test
    public void aMalformedScoreRollsTheSyncBack() throws Exception {
        PerformanceTable.saveScore(book, "q1", 45, 60);

        assertFalse(sync(7, "[{\"quiz_id\":\"q2\",\"score\":\"8\",\"max_score\":\"10\"},{\"quiz_id\":\"q3\"}]"));

        assertEquals(1, attempts("q1"));
        assertNull(PerformanceTable.findSummary(publication, "q2"));
        assertEquals(0, PublicationDao.getPublicationByCode("A").performanceSyncNum);
    }
}
