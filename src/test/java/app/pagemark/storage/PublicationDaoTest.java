/*
 * Robolectric tests for PublicationDao's storage of publication records. Each test writes rows
 * through the DAO, and sometimes straight through the db() handle from Fixtures, then reads them
 * back through the DAO's static queries to check what was kept. Rows written with raw SQL are seen
 * by the DAO's queries, so both paths reach one database. The tests check saves, setters that
 * track a dirty flag, status rules tied to purchase and server version, the list queries, the
 * data-version and converted-text flags, and the two ways of deleting a publication.
 */
package app.pagemark.storage;

import static app.pagemark.storage.Fixtures.count;
import static app.pagemark.storage.Fixtures.db;
import static app.pagemark.storage.Fixtures.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PublicationDaoTest {

    @Test
    public void savesAPublicationOnceAndReadsItBack() {
        // The second save of code A carries a new title, but the assertions expect the first
        // record to stay: one row in all, and a data version of 2 for the code.
        PublicationDao.savePublication(Fixtures.record("A"));
        PublicationDao.Publication again = Fixtures.record("A");
        again.title = "Another title";
        PublicationDao.savePublication(again);

        assertEquals("Title A", PublicationDao.getPublicationByCode("A").title);
        assertEquals("title A", PublicationDao.getAllPublications().get("A").sortTitle);
        assertEquals(1, PublicationDao.getAllPublications().size());
        assertEquals(2, PublicationDao.getDataVersion(db(), "A"));
        assertNull(PublicationDao.getPublicationByCode("B"));
    }

    @Test
    public void saveWritesOnlyARealChange() {
        // The title is changed on the field with no setter, and the two setters get the values the
        // record already holds, so the test expects save to write nothing and the stored title to
        // stay "Title A".
        PublicationDao.Publication pub = saved("A");
        pub.title = "Not tracked";
        pub.setDownloadStatus(pub.downloadStatus);
        pub.setStatusMessage(null);
        pub.save();
        assertEquals("Title A", PublicationDao.getPublicationByCode("A").title);

        // A real change of status message marks the record dirty, so save then writes the whole
        // record, including the untracked title, and clears dirty.
        pub.setStatusMessage("Queued");
        pub.save();
        assertFalse(pub.dirty);
        assertEquals("Queued", PublicationDao.getPublicationByCode("A").statusMessage);
        assertEquals("Not tracked", PublicationDao.getPublicationByCode("A").title);
    }

    @Test
    public void threePurchaseStatusesClearPriceAndPurchaseId() {
        // purchaseStatus is set on the field first, so each setter call sees its own value. The
        // test still expects dirty to be set and price and purchaseId to be cleared for 10, 17 and
        // 18.
        for (int status : new int[] {10, 17, 18}) {
            PublicationDao.Publication pub = Fixtures.record("A");
            pub.price = "1.99";
            pub.purchaseId = "sku";
            pub.purchaseStatus = status;
            pub.setPurchaseStatus(status);
            assertTrue(pub.dirty);
            assertNull(pub.price);
            assertNull(pub.purchaseId);
        }
        // Status 11 leaves price and purchaseId as they were.
        PublicationDao.Publication kept = Fixtures.record("A");
        kept.price = "1.99";
        kept.purchaseId = "sku";
        kept.setPurchaseStatus(11);
        assertEquals("1.99", kept.price);
        assertEquals("sku", kept.purchaseId);
    }

    @Test
    public void serverVersionSwitchesDownloadStatusBetweenThreeAndFive() {
        PublicationDao.Publication pub = saved("A");
        // Trace: with download status 3, a server version of 2 above the record's own version
        // turns the status to 5, which save then stores.
        pub.setDownloadStatus(3);
        pub.setServerVersion(2);
        assertEquals(5, pub.downloadStatus);
        pub.save();
        assertEquals(5, PublicationDao.getPublicationByCode("A").downloadStatus);

        // Once version matches the server version, the status goes back from 5 to 3. Status 1 is
        // left alone even when the server version is raised to 4.
        pub.version = 2;
        pub.setServerVersion(2);
        assertEquals(3, pub.downloadStatus);

        pub.setDownloadStatus(1);
        pub.setServerVersion(4);
        assertEquals(1, pub.downloadStatus);
    }

    @Test
    public void readyToUpdateOnlyWhenPurchasedAndNotDownloadedOrOutdated() {
        // A fresh record with purchase status 10 is ready. Download status 5 makes it not ready
        // until serverVersion 2 is set, and purchase status 11 then makes it not ready.
        PublicationDao.Publication pub = Fixtures.record("A");
        pub.purchaseStatus = 10;
        assertTrue(pub.isReadyToUpdate());
        pub.downloadStatus = 5;
        assertFalse(pub.isReadyToUpdate());
        pub.serverVersion = 2;
        assertTrue(pub.isReadyToUpdate());
        pub.purchaseStatus = 11;
        assertFalse(pub.isReadyToUpdate());
    }

    @Test
    public void listsActiveDownloadsAndPurchases() {
        PublicationDao.Publication a = Fixtures.record("A");
        a.downloadId = 11;
        a.downloadStatus = 1;
        a.purchaseId = "sku-a";
        a.purchaseStatus = 12;
        PublicationDao.Publication b = Fixtures.record("B");
        b.downloadId = 12;
        b.downloadStatus = 2;
        b.purchaseId = "sku-b";
        b.purchaseStatus = 10;
        PublicationDao.Publication c = Fixtures.record("C");
        c.downloadId = 13;
        c.downloadStatus = 3;
        for (PublicationDao.Publication pub : Arrays.asList(a, b, c)) {
            PublicationDao.savePublication(pub);
        }
        // B's download id is nulled with raw SQL after saving, using the DAO's own column name, so
        // B keeps status 2 but has no id.
        ContentValues noId = new ContentValues();
        noId.putNull(PublicationDao.Column.DOWNLOAD_ID.text);
        db().update("publications", noId, "code = ?", new String[] {"B"});

        // Only A counts as an active download, since B lacks an id and C has status 3. Only A,
        // with status 12, is a purchased publication. Both purchase ids come back from
        // getPurchasedCodes, in the order a then b.
        assertEquals(Collections.singletonList(11L), PublicationDao.getActiveDownloadIds());
        assertEquals(1, PublicationDao.getPurchasedPublications().size());
        assertEquals("A", PublicationDao.getPurchasedPublications().get(0).code);
        assertEquals(Arrays.asList("sku-a", "sku-b"), PublicationDao.getPurchasedCodes());
    }

    @Test
    public void storesDataVersionAndConvertedTextFlag() {
        saved("A");
        // A code with no row reads as -1.
        assertEquals(-1, PublicationDao.getDataVersion(db(), "B"));
        PublicationDao.setDataVersion(db(), "A", 3);
        assertEquals(3, PublicationDao.getDataVersion(db(), "A"));

        assertFalse(PublicationDao.hasConvertedStoredText(db(), "A"));
        PublicationDao.setHasConvertedStoredText(db(), "A", true);
        assertTrue(PublicationDao.hasConvertedStoredText(db(), "A"));
    }

    @Test
    public void runStatementDeletesOnlyThePublicationRow() {
        saved("A");
        db().execSQL("INSERT INTO progress (publication_code, chapter_id, task_id) VALUES (?, 'c1', 't1')", new Object[] {"A"});

        // runStatement removes only the publications row: the data version and the progress row
        // for A both stay.
        PublicationDao.runStatement("A");

        assertNull(PublicationDao.getPublicationByCode("A"));
        assertEquals(2, PublicationDao.getDataVersion(db(), "A"));
        assertEquals(1, count("progress", "publication_code = ?", "A"));
    }

    @Test
    public void cleanupRemovesThePublicationWithAllItsRows() {
        // Both codes get one row in each of the five tables, so the loop below can check that A's
        // rows are gone and B's are kept.
        String[] tables = {"progress", "performance", "self_evaluation", "highlights", "notes"};
        for (String code : new String[] {"A", "B"}) {
            saved(code);
            db().execSQL("INSERT INTO progress (publication_code, chapter_id, task_id) VALUES (?, 'c1', 't1')", new Object[] {code});
            db().execSQL("INSERT INTO performance (publication_code, quiz_id, score, max_score, unsynced_attempts) VALUES (?, 'q1', 1, 2, 0)", new Object[] {code});
            db().execSQL("INSERT INTO self_evaluation (publication_code, chapter_id, statement_number, rating) VALUES (?, 'ch1', 1, 3)", new Object[] {code});
            db().execSQL("INSERT INTO highlights (publication_code) VALUES (?)", new Object[] {code});
            db().execSQL("INSERT INTO notes (publication_code, page_id, note) VALUES (?, 'p1', 'n')", new Object[] {code});
        }

        assertTrue(PublicationDao.getInstance().runTransaction(new PublicationCleanup("A")));

        assertNull(PublicationDao.getPublicationByCode("A"));
        assertEquals("B", PublicationDao.getPublicationByCode("B").code);
        for (String table : tables) {
            // The table name is the assertion message, so a failure names the table.
            assertEquals(table, 0, count(table, "publication_code = ?", "A"));
            assertEquals(table, 1, count(table, "publication_code = ?", "B"));
        }
    }
}
