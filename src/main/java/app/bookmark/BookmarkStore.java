/*
 * Operations a bookmark list offers: indexed reading, adding, queueing defaults, removing,
 * updating, and persisting with load and save.
 */
package app.bookmark;

public interface BookmarkStore {
	public int size();
	public Bookmark get(int n);
	public Bookmark add(String name, String url);
	public void addAll(String[] names, String[] urls, String[] imageUrls);
	public void remove(Bookmark bookmark);
	public void update(Bookmark bookmark, String name, String url);
	public int indexOf(Bookmark bookmark);
	public void load() throws BookmarkException;
	public void save() throws BookmarkException;
}
