package app.pagemark.storage;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.pagemark.model.Publication;
import app.pagemark.model.Quiz;

/**
 * A publication's notes, each with its page. Every row is read in the constructor, since the
 * loader closes the cursor afterwards.
 */
public class PublicationMarks {

    public static class Note {
        public final Quiz.Page page;
        public final String text;

        public Note(Quiz.Page page, String text) {
            this.page = page;
            this.text = text;
        }
    }

    public final List<Note> notes = new ArrayList<>();

    public PublicationMarks(Publication publication, Cursor cursor) {
        while (cursor.moveToNext()) {
            try {
                Quiz.Page page = publication.getPage(cursor.getString(NoteColumn.PAGE_ID.ordinal()));
                notes.add(new Note(page, cursor.getString(NoteColumn.NOTE.ordinal())));
            } catch (Publication.InvalidDataException ignored) {
                // A note on a page the publication doesn't know is left out.
            }
        }
    }
}
