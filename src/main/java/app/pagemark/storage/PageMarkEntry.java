/*
 * Holds one mark placed on a quiz page, with its list position; entries compare by page number, so
 * sorting a list orders its pages ascending.
 */
package app.pagemark.storage;

import app.pagemark.model.Quiz;

public class PageMarkEntry implements Comparable {
    public int position;
    public Quiz.Page page;
    public PageMarkType mark;

    public PageMarkEntry(int position, String code, Quiz.Page page, PageMarkType mark, int sectionId) {
        this.position = position;
        this.page = page;
        this.mark = mark;
    }

    @Override
    public int compareTo(Object o) {
        PageMarkEntry entry = (PageMarkEntry) o;

        return this.page.number - entry.page.number;
    }
}
