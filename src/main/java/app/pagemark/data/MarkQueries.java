package app.pagemark.data;

import android.database.Cursor;

import app.pagemark.model.Publication;
import app.pagemark.model.Quiz;
import app.pagemark.storage.NoteColumn;
import app.pagemark.storage.PageMarkColumn;
import app.pagemark.storage.PageMarkEntry;
import app.pagemark.storage.PageMarkType;
import app.pagemark.storage.PublicationScoreTask;
import app.pagemark.storage.RefreshScoreTask;

/**
 * The queries over the notes table that the page-mark loaders run, and the refresh of a
 * publication's stored metrics.
 */
public final class MarkQueries {
    private MarkQueries() {
    }

    public static String pageMarksKey() {
        return "page_marks";
    }

    public static String notesKey() {
        return "notes";
    }

    // Selects PageMarkColumn's columns in its order, so readPageMark reads by ordinal.
    public static String selectPageMarksSql() {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (PageMarkColumn column : PageMarkColumn.values()) {
            sb.append(column).append(",");
        }
        return sb.toString().replaceAll(",$", "") + " FROM notes";
    }

    // Selects the columns PublicationMarks reads, in NoteColumn's order.
    public static String selectNotesSql() {
        return "SELECT " + NoteColumn.PAGE_ID + "," + NoteColumn.NOTE + " FROM notes";
    }

    /**
     * Returns null for a row whose page the publication doesn't know, or whose mark is NULL or no
     * PageMarkType.
     */
    public static PageMarkEntry readPageMark(Publication publication, Cursor cursor) {
        try {
            Quiz.Page page = publication.getPage(cursor.getString(PageMarkColumn.PAGE_ID.ordinal()));
            PageMarkType mark = cursor.isNull(PageMarkColumn.MARK.ordinal())
                    ? null
                    : PageMarkType.fromOrdinal(cursor.getInt(PageMarkColumn.MARK.ordinal()));
            if (mark == null) {
                return null;
            }
            return new PageMarkEntry(page.chapter.position, publication.code, page, mark, page.section.index);
        } catch (Publication.InvalidDataException ignored) {
            return null;
        }
    }

    /**
     * Recomputes the publication's stored progress and performance metrics: on the calling thread,
     * or through the tasks' execute() when inBackground is set.
     */
    public static void refresh(Publication publication, boolean inBackground) {
        RefreshScoreTask progressTask = new RefreshScoreTask(publication);
        PublicationScoreTask performanceTask = new PublicationScoreTask(publication);
        if (inBackground) {
            progressTask.execute();
            performanceTask.execute();
        } else {
            progressTask.doInBackground();
            performanceTask.doInBackground();
        }
    }
}
