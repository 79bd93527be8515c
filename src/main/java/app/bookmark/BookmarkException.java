/*
 * Checked exception that wraps any failure from loading or saving bookmarks.
 */
package app.bookmark;

public class BookmarkException extends Exception {

    public BookmarkException(Throwable cause) {
        super(cause);
    }

}
