/*
 * Exercises ProgressTable's saves, reads, cleanup, seeding, sync transaction and metric refreshes
 * against fixture publication A, where quiz c1 holds tasks t1 and t2 and c2 holds t3. As in the
 * performance tests, AsyncTasks run on the calling thread and A's row is saved first. That way,
 * refreshed metrics can be read right after each call.
 */
package app.pagemark.storage;

import static app.pagemark.storage.Fixtures.count;
import static app.pagemark.storage.Fixtures.db;
import static app.pagemark.storage.Fixtures.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import app.pagemark.model.Book;
import app.pagemark.model.Publication;
import app.pagemark.model.Quiz;
import common.query.CursorQuery;

@RunWith(RobolectricTestRunner.class)
public class ProgressTableTest {
    private final Publication publication = Fixtures.publication("A", 2);
    private final Book book = new Book(publication);
    private final Quiz first = publication.quizzes.get(0);

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        saved("A");
    }

    /**
     * Saves a task of quiz c1; getTask throws InvalidDataException for an unknown id.
     */
    private void save(String taskId, boolean completed, boolean uploaded) throws Exception {
        ProgressTable.saveProgress(book, first, publication.getTask(taskId), completed, uploaded);
    }

    @Test
    public void savingATaskAgainReplacesItsRowAndRefreshesTheMetric() throws Exception {
        save("t1", false, false);
        assertFalse(ProgressTable.findByTask(publication, "t1").completed);
        save("t1", true, false);

        assertTrue(ProgressTable.findByTask(publication, "t1").completed);
        assertEquals(1, count("progress", "task_id = ?", "t1"));
        assertEquals(50, PublicationDao.getPublicationByCode("A").progressMetric);
    }

    @Test
    public void anotherDataVersionWritesNothing() throws Exception {
        Publication old = Fixtures.publication("A", 1);
        ProgressTable.saveProgress(new Book(old), old.quizzes.get(0), old.getTask("t1"), true, false);
        assertEquals(0, count("progress", "1"));
    }

    @Test
    public void readsRowsByTaskUploadAndPublication() throws Exception {
        save("t1", true, true);
        save("t2", true, false);
        db().execSQL("INSERT INTO progress (publication_code, chapter_id, task_id) VALUES (?, 'c1', 't1')", new Object[] {"B"});

        List<ProgressTable.ProgressRecord> pending = ProgressTable.findNotUploaded(publication);
        assertEquals(1, pending.size());
        assertEquals("t2", pending.get(0).task.id);
        assertNull(ProgressTable.findByTask(publication, "t3"));
        try (CursorQuery rows = ProgressTable.queryByPublication(publication)) {
            assertEquals(2, rows.getCount());
        }
    }

    @Test
    public void deletesStaleRowsAndSeedsLeadingTasks() throws Exception {
        save("t1", true, false);
        db().execSQL("INSERT INTO progress (publication_code, chapter_id, task_id) VALUES (?, 'c1', 'gone')", new Object[] {"A"});
        ProgressTable.deleteStaleRows(db(), publication);
        assertEquals(0, count("progress", "task_id = ?", "gone"));
        assertEquals(1, count("progress", "task_id = ?", "t1"));

        db().delete("progress", null, null);
        ProgressTable.seedRandomProgress(publication);
        long seeded = count("progress", "chapter_id = ?", "c1");
        assertEquals(seeded, count("progress", "chapter_id = ? AND task_id IN ('t1', 't2')", "c1"));
        assertEquals(seeded == 0 ? 0 : 1, count("progress", "task_id = ?", "t1"));
        assertEquals(count("progress", "chapter_id = ?", "c2"), count("progress", "task_id = ?", "t3"));
    }

    @Test
    public void syncMarksSentRowsUploadedAndInsertsTheServersItems() throws Exception {
        save("t1", false, false);
        SyncPerformanceTransaction sync = new SyncPerformanceTransaction(ProgressTable.findNotUploaded(publication), 7,
                publication, new JSONArray("[{\"task_id\":\"t3\",\"is_completed\":true},{\"task_id\":\"t1\",\"is_completed\":true}]"));

        assertTrue(PublicationDao.getInstance().runTransaction(sync));

        assertTrue(ProgressTable.findNotUploaded(publication).isEmpty());
        assertFalse(ProgressTable.findByTask(publication, "t1").completed);
        assertTrue(ProgressTable.findByTask(publication, "t3").completed);
        assertEquals(7, PublicationDao.getPublicationByCode("A").progressSyncNum);

        PublicationDao.getInstance().runTransaction(new SyncPerformanceTransaction(null, -1, publication, null));
        assertEquals(7, PublicationDao.getPublicationByCode("A").progressSyncNum);
    }

    @Test
    public void aMalformedItemRollsTheSyncBack() throws Exception {
        save("t1", false, false);
        SyncPerformanceTransaction sync = new SyncPerformanceTransaction(ProgressTable.findNotUploaded(publication), 7,
                publication, new JSONArray("[{\"task_id\":\"t3\",\"is_completed\":true},{\"task_id\":\"t2\"}]"));

        assertFalse(PublicationDao.getInstance().runTransaction(sync));

        assertEquals(1, ProgressTable.findNotUploaded(publication).size());
        assertNull(ProgressTable.findByTask(publication, "t3"));
        assertEquals(0, PublicationDao.getPublicationByCode("A").progressSyncNum);
    }

    @Test
    public void refreshStoresBothMetrics() {
        db().execSQL("INSERT INTO progress (publication_code, chapter_id, task_id) VALUES (?, 'c2', 't3')", new Object[] {"A"});
        db().execSQL("INSERT INTO performance (publication_code, quiz_id, score, max_score, unsynced_attempts) VALUES (?, 'q1', 45, 60, 0)", new Object[] {"A"});

        ProgressTable.refreshPublication(publication);
        PublicationDao.Publication row = PublicationDao.getPublicationByCode("A");
        assertEquals(50, row.progressMetric);
        assertEquals(75, row.performanceMetric);

        db().execSQL("INSERT INTO progress (publication_code, chapter_id, task_id) VALUES (?, 'c1', 't1')", new Object[] {"A"});
        ProgressTable.startSync(publication);
        assertEquals(100, PublicationDao.getPublicationByCode("A").progressMetric);
        db().execSQL("UPDATE performance SET score = 30");
        PerformanceTable.refreshPublication(publication);
        assertEquals(50, PublicationDao.getPublicationByCode("A").performanceMetric);
    }
}
