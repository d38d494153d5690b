/*
 * Holds a quiz's ids, its pages, questions and tasks in mutable lists that callers fill after
 * construction, and flags and a progress record that callers change in place. Each Page points
 * back to its Quiz and to a Publication.Section, which is how a page mark gets its chapter
 * position and section index.
 */
package app.pagemark.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter's quiz: its pages, questions and tasks, and the reader's progress on it.
 */
public class Quiz {

    public static class Page {
        public final String id;
        public final int number;
        public final Quiz chapter;
        public final Publication.Section section;

        public Page(String id, int number, Quiz chapter, Publication.Section section) {
            this.id = id;
            this.number = number;
            this.chapter = chapter;
            this.section = section;
        }
    }

    public static class Question {
        /**
         * May be null; the insert-transaction test links questions to a scored quiz, to their own
         * quiz, or to nothing.
         */
        public final Quiz linkedQuiz;

        public Question(Quiz linkedQuiz) {
            this.linkedQuiz = linkedQuiz;
        }
    }

    /**
     * Mutable, so callers flip flags on a quiz's existing progress; a test clears started to drop
     * a quiz from the unsynced performance rows.
     */
    public static class QuestionProgress {
        public boolean started;
        public boolean completed;

        public QuestionProgress(boolean started, boolean completed) {
            this.started = started;
            this.completed = completed;
        }
    }

    public static class Task {
        public final String id;

        public Task(String id) {
            this.id = id;
        }
    }

    public final String id;
    public final String quizId;
    public final String chapterId;
    // Index among the publication's quizzes, set by Publication.
    public int position;
    public boolean scored;
    public boolean tracked;
    public final List<Page> pages = new ArrayList<>();
    public final List<Question> questions = new ArrayList<>();
    public final List<Task> tasks = new ArrayList<>();
    public QuestionProgress progress;

    public Quiz(String id, String quizId, String chapterId) {
        this.id = id;
        this.quizId = quizId;
        this.chapterId = chapterId;
    }
}
