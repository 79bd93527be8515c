/*
 * Read-only view of a bookmark: a display title and a URL.
 */
package app.bookmark;

public interface Bookmark {
    public String getTitle();
    public String getUrl();
}
