/*
 * Holds a publication's code, data version, section count and quizzes, and finds a quiz, page or
 * task by its id. The constructor numbers each quiz with its list index. Each lookup scans the
 * quizzes in list order and returns the first match, or throws InvalidDataException when nothing
 * matches.
 */
package app.pagemark.model;

import java.util.List;

/**
 * A publication's content as the storage code reads it: its quizzes, with their pages and tasks.
 */
public class Publication {

    /**
     * Thrown for an id that the publication doesn't know.
     */
    public static class InvalidDataException extends Exception {
        public InvalidDataException(String message) {
            super(message);
        }
    }

    /**
     * A section of the publication; index runs from 0 to sectionCount - 1.
     */
    public static class Section {
        public final int index;

        public Section(int index) {
            this.index = index;
        }
    }

    public final String code;
    public final int dataVersion;
    public final int sectionCount;
    public final List<Quiz> quizzes;

    public Publication(String code, int dataVersion, int sectionCount, List<Quiz> quizzes) {
        this.code = code;
        this.dataVersion = dataVersion;
        this.sectionCount = sectionCount;
        this.quizzes = quizzes;
        // Sets each quiz's position to its list index, so in the test fixture c1 gets 0 and c2
        // gets 1. MarkQueries passes a page's chapter position on to PageMarkEntry.
        for (int i = 0; i < quizzes.size(); i++) {
            quizzes.get(i).position = i;
        }
    }

    public List<Quiz> getQuizzes() {
        return quizzes;
    }

    public Quiz getQuiz(String quizId) throws InvalidDataException {
        for (Quiz quiz : quizzes) {
            // A null quizId matches no quiz and ends in the exception, not in a
            // NullPointerException.
            if (quizId != null && quizId.equals(quiz.quizId)) {
                return quiz;
            }
        }
        throw new InvalidDataException("Unknown quiz " + quizId);
    }

    public Quiz.Page getPage(String pageId) throws InvalidDataException {
        for (Quiz quiz : quizzes) {
            for (Quiz.Page page : quiz.pages) {
                // A null pageId matches no page and ends in the exception.
                if (page.id.equals(pageId)) {
                    return page;
                }
            }
        }
        throw new InvalidDataException("Unknown page " + pageId);
    }

    public Quiz.Task getTask(String taskId) throws InvalidDataException {
        for (Quiz quiz : quizzes) {
            for (Quiz.Task task : quiz.tasks) {
                if (task.id.equals(taskId)) {
                    return task;
                }
            }
        }
        throw new InvalidDataException("Unknown task " + taskId);
    }
}
