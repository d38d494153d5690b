/*
 * Builds an in-memory index of one publication's page marks from a query cursor: one list of
 * entries per chapter position, sorted by page number, and one set of the mark types present in
 * each section index. The cursor is walked from its first row to its end, and rows that
 * MarkQueries.readPageMark turns into null are skipped.
 */
package app.pagemark.storage;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import app.pagemark.data.MarkQueries;
import app.pagemark.model.Publication;

public class PageMarkIndex {
    public List<List<PageMarkEntry>> pagesBySection;
    public List<EnumSet<PageMarkType>> marksBySection;

    /**
     * The cursor must already hold the rows; it is not closed here, so the caller keeps ownership
     * of it.
     */
    public PageMarkIndex(final Publication publication, final Cursor cursor) {
        int quizCount = publication.getQuizzes().size();
        this.pagesBySection = new ArrayList<>(quizCount);
        for (int i = 0; i < quizCount; i++) {
            this.pagesBySection.add(new ArrayList<PageMarkEntry>());
        }

        int sectionCount = publication.sectionCount;
        this.marksBySection = new ArrayList<>(sectionCount);
        for (int i = 0; i < sectionCount; i++) {
            this.marksBySection.add(EnumSet.<PageMarkType>noneOf(PageMarkType.class));
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PageMarkEntry pageMark = MarkQueries.readPageMark(publication, cursor);

            if (pageMark != null) {
                // A page's chapter position and section index must fall inside the lists built
                // above, or get throws IndexOutOfBoundsException.
                this.pagesBySection.get(pageMark.page.chapter.position).add(pageMark);
                this.marksBySection.get(pageMark.page.section.index).add(pageMark.mark);
            }

            cursor.moveToNext();
        }

        for (List<PageMarkEntry> pageMarkList : this.pagesBySection) {
            Collections.sort(pageMarkList);
        }
    }
}
