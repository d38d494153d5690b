/*
 * Robolectric tests for SelfEvaluationSync, run inside PublicationDao's transaction. Each sync is
 * built from the evaluations sent, a publication, the ratings received as JSON and a sync number.
 * The tests expect received ratings and the number to be stored only when no local rating is left
 * waiting for upload. A rating with missing keys rolls the whole transaction back.
 */
package app.pagemark.storage;

import static app.pagemark.storage.Fixtures.count;
import static app.pagemark.storage.Fixtures.db;
import static app.pagemark.storage.Fixtures.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.pagemark.model.Publication;

@RunWith(RobolectricTestRunner.class)
public class SelfEvaluationSyncTest {
    /**
     * Two received ratings with string values: ch1 statement 2 at rating 5, which meets a local
     * row, and ch2 statement 1 at rating 4, which is new.
     */
    private static final String RATINGS = "[{\"chapter_id\":\"ch1\",\"statement_number\":\"2\",\"rating\":\"5\"},"
            + "{\"chapter_id\":\"ch2\",\"statement_number\":\"1\",\"rating\":\"4\"}]";
    private final Publication publication = Fixtures.publication("A", 2);
    private List<AnnotationTable.Evaluation> sent;

    /**
     * Two local ch1 ratings are stored as not uploaded, and the tests read them as _id 1 and 2.
     * sent holds one evaluation built with 1, and the tests expect row 1 to be marked uploaded.
     */
    @Before
    public void storeLocalRatings() {
        saved("A");
        String insert = "INSERT INTO self_evaluation (publication_code, chapter_id, statement_number, rating, is_uploaded) VALUES (?, ?, ?, ?, ?)";
        db().execSQL(insert, new Object[] {"A", "ch1", 1, 2, 0});
        db().execSQL(insert, new Object[] {"A", "ch1", 2, 3, 0});
        sent = Collections.singletonList(new AnnotationTable.Evaluation(1));
    }

    private boolean sync(int syncNum, String ratings) throws Exception {
        return PublicationDao.getInstance().runTransaction(
                new SelfEvaluationSync(sent, publication, new JSONArray(ratings), syncNum));
    }

    @Test
    public void marksSentRatingsUploadedAndStoresTheReceivedOnes() throws Exception {
        // With row 2 already uploaded, marking row 1 leaves nothing pending, so the received
        // ratings are taken.
        db().execSQL("UPDATE self_evaluation SET is_uploaded = 1 WHERE _id = ?", new Object[] {2});

        assertTrue(sync(9, RATINGS));

        assertEquals(0, count("self_evaluation", "is_uploaded = 0"));
        assertEquals(1, count("self_evaluation", "chapter_id = ? AND statement_number = 2 AND rating = 5", "ch1"));
        assertEquals(1, count("self_evaluation", "chapter_id = ? AND statement_number = 1 AND rating = 4", "ch2"));
        // Three rows remain: row 1, the ch1 statement 2 row now at rating 5, and the new ch2 row.
        assertEquals(3, count("self_evaluation", "1"));
        assertEquals(9, PublicationDao.getPublicationByCode("A").selfEvaluationSyncNum);
    }

    @Test
    public void pendingRatingsHoldBackTheReceivedOnesAndTheNumber() throws Exception {
        // Row 2 is still pending here, so row 1 is marked uploaded but nothing received is stored
        // and the number stays 0.
        assertTrue(sync(9, RATINGS));

        assertEquals(1, count("self_evaluation", "_id = 1 AND is_uploaded = 1"));
        assertEquals(0, count("self_evaluation", "rating IN (4, 5)"));
        assertEquals(0, PublicationDao.getPublicationByCode("A").selfEvaluationSyncNum);

        db().execSQL("UPDATE self_evaluation SET is_uploaded = 1");
        // Even with nothing pending, a number of -1 leaves the stored number at 0.
        assertTrue(sync(-1, "[]"));
        assertEquals(0, PublicationDao.getPublicationByCode("A").selfEvaluationSyncNum);
    }

    @Test
    public void aRatingMissingAKeyRollsTheSyncBack() throws Exception {
        db().execSQL("UPDATE self_evaluation SET is_uploaded = 1 WHERE _id = ?", new Object[] {2});

        // The second rating lacks statement_number and rating, so sync returns false and the valid
        // first rating is dropped too.
        assertFalse(sync(9, "[{\"chapter_id\":\"ch2\",\"statement_number\":\"1\",\"rating\":\"4\"},{\"chapter_id\":\"ch3\"}]"));

        assertEquals(1, count("self_evaluation", "is_uploaded = 0"));
        assertEquals(2, count("self_evaluation", "1"));
        assertEquals(0, PublicationDao.getPublicationByCode("A").selfEvaluationSyncNum);
    }
}
