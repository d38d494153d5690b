/*
 * Wraps one Publication for the storage calls that take a book; getPublication returns it
 * unchanged.
 */
package app.pagemark.model;

/**
 * An opened publication.
 */
public class Book {
    private final Publication publication;

    public Book(Publication publication) {
        this.publication = publication;
    }

    public Publication getPublication() {
        return publication;
    }
}
