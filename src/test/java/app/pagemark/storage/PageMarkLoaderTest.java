/*
 * Stores seven notes rows before each test and checks what the two page-mark loaders make of them.
 * The rows for publication B, for the unknown page gone, with a NULL mark or with mark 6 exercise
 * the filters. The index expects only A's three other marks, and the notes result expects only A's
 * non-null notes on known pages.
 */
package app.pagemark.storage;

import static app.pagemark.storage.Fixtures.db;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;
import java.util.List;

import app.pagemark.model.Publication;

@RunWith(RobolectricTestRunner.class)
public class PageMarkLoaderTest {
    private final Publication publication = Fixtures.publication("A", 2);

    @Before
    public void storeMarksAndNotes() {
        String insert = "INSERT INTO notes (publication_code, page_id, mark, note) VALUES (?, ?, ?, ?)";
        db().execSQL(insert, new Object[] {"A", "p1", PageMarkType.IMPORTANT.ordinal(), null});
        db().execSQL(insert, new Object[] {"A", "p2", PageMarkType.KNOW.ordinal(), "Read again"});
        db().execSQL(insert, new Object[] {"A", "p3", PageMarkType.KNOW.ordinal(), null});
        db().execSQL(insert, new Object[] {"A", "p3", null, "Only a note"});
        db().execSQL(insert, new Object[] {"A", "p3", 6, null});
        db().execSQL(insert, new Object[] {"A", "gone", PageMarkType.TEST.ordinal(), "Lost page"});
        db().execSQL(insert, new Object[] {"B", "p1", PageMarkType.ASKHELP.ordinal(), "Other book"});
    }

    @Test
    public void indexGroupsMarksByChapterSortedByPageWithEachSectionsTypes() {
        PageMarkIndex index = (PageMarkIndex) new PageMarkIndexLoader(publication).load();

        List<PageMarkEntry> firstChapter = index.pagesBySection.get(0);
        assertEquals(2, firstChapter.size());
        assertEquals("p2", firstChapter.get(0).page.id);
        assertEquals("p1", firstChapter.get(1).page.id);
        assertEquals(PageMarkType.IMPORTANT, firstChapter.get(1).mark);
        assertEquals(1, index.pagesBySection.get(1).size());
        // marksBySection is keyed by section index. p1 sits in section 0 with IMPORTANT, while p2
        // and p3 in section 1 both carry KNOW, which gives a one-element set.
        assertEquals(EnumSet.of(PageMarkType.IMPORTANT), index.marksBySection.get(0));
        assertEquals(EnumSet.of(PageMarkType.KNOW), index.marksBySection.get(1));
    }

    @Test
    public void notesKeepThePublicationsNotesWithTheirPages() {
        PublicationMarks marks = (PublicationMarks) new PageMarkLoader(publication).load();

        // Of the rows with a note, the one on page gone and the one for B are expected to be left
        // out, leaving p2's note and then p3's.
        assertEquals(2, marks.notes.size());
        assertEquals("p2", marks.notes.get(0).page.id);
        assertEquals("Read again", marks.notes.get(0).text);
        assertEquals("Only a note", marks.notes.get(1).text);
    }
}
