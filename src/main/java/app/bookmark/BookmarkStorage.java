/*
 * Keeps bookmarks in memory as Item objects and persists them as a JSON object {"data": [...],
 * "version": 1} in a private app file, "bookmarks.dat" by default. load replaces the list with the
 * file's contents. When the file is missing or cannot be read, it installs the items queued by
 * addAll instead, which act as defaults. add, remove and update change the list in place and mark
 * it dirty, and save writes the file only when something is dirty. update casts its argument, so
 * it accepts only bookmarks handed out by this store.
 */
package app.bookmark;

import android.content.Context;

import app.io.StreamUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A storage based on JSON.
 */
public class BookmarkStorage implements BookmarkStore {

	private Context context;
	private String fileName;
	private ArrayList<Item> bookmarks = new ArrayList<Item>();
    /**
     * Defaults queued by addAll. They stay invisible until load restores them because no file
     * exists or reading failed.
     */
    private ArrayList<Item> pending = new ArrayList<Item>();
	private boolean dirty;

	static class Item implements Bookmark {
		private String id;
        private String title;
        private String url;
        private String iconUrl;

		Item(String id, String title, String url , String iconUrl) {
            this.id = id;
            this.title = title;
            this.url = url;
			this.iconUrl = iconUrl;
		}
		/**
		 * Requires all four keys (uuid, title, url and iconUrl). A missing key throws
		 * JSONException, which makes load fall back to the pending defaults.
		 */
		static Item fromJson(JSONObject object) throws JSONException {
			return new Item(object.getString("uuid"), object.getString("title"), object.getString("url") , object.getString("iconUrl"));
		}
		@Override
		public String getTitle() {
			return this.title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		void toJson(JSONObject object) throws JSONException {
			object.put("uuid", this.getId());
			object.put("title", this.getTitle());
			object.put("url", this.getUrl());
			object.put("iconUrl", this.iconUrl);
		}
		@Override
		public String getUrl() {
			return this.url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getId() {
			return this.id;
		}
	}

    private BookmarkStorage() {
		this(null);
	}

	/**
	 * Creates a BookmarkStorage with the default name.
	 */
	public BookmarkStorage(Context context) {
		this(context, "bookmarks.dat");
	}

	/**
	 * Creates a BookmarkStorage with name given by fileName.
	 */
	public BookmarkStorage(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}

	/**
	 * A missing file is not an error: the pending defaults take its place. A root that is not a
	 * JSON object throws ClassCastException, which load also catches.
	 */
	private void loadFromFile() throws JSONException {
		FileInputStream is;
		try {
			is = this.context.openFileInput(this.fileName);
		} catch (FileNotFoundException err) {
            // No record; use default
            this.restorePending();
			return;
		}
		byte[] bytes = StreamUtils.readBytes(is);
		JSONTokener tokener = new JSONTokener(new String(bytes));
		JSONObject root = (JSONObject) tokener.nextValue();
		JSONArray data = root.getJSONArray("data");
		// The current list is cleared only after the root and its "data" array have parsed.
		this.bookmarks.clear();
		for (int i = 0, count = data.length(); i < count; i ++)
			this.bookmarks.add(Item.fromJson((JSONObject) data.get(i)));
	}

	private void writeToFile() throws IOException, JSONException {
		JSONArray data = new JSONArray();
		for (Item b : this.bookmarks) {
			JSONObject o = new JSONObject();
			try {
				b.toJson(o);
			} catch (JSONException e) {
				e.printStackTrace();
				// An item that fails to serialize is skipped so the rest are still written.
				continue;
			}
			data.put(o);
		}
		JSONObject root = new JSONObject();
		root.put("data", data);
		root.put("version", 1);
		byte[] bytes = root.toString().getBytes();
		// MODE_PRIVATE replaces the existing file.
		FileOutputStream fs = this.context.openFileOutput(this.fileName, Context.MODE_PRIVATE);
		try {
			fs.write(bytes);
		}
		finally {
			fs.close();
		}
	}

    /**
     * Marks the store dirty so the restored defaults are written by the next save().
     */
    private void restorePending() {
        this.bookmarks.clear();
        if (null != this.pending) {
            this.bookmarks.addAll(this.pending);
            this.dirty = true;
        }
    }

	@Override
	public int size() {
		return bookmarks.size();
	}

	@Override
	public Bookmark get(int n) {
		return bookmarks.get(n);
	}

	@Override
	public Bookmark add(String name, String url) {
		return add(name, url, "");
	}
	/**
	 * Every added bookmark gets a new random UUID as its id.
	 */
	public Bookmark add(String name, String url, String iconUrl) {
		Item b = new Item(this.newId(), name, url , iconUrl);
		bookmarks.add(b);
		dirty = true;
		return b;
	}

    private String newId() {
        return UUID.randomUUID().toString();
    }

	@Override
	public void remove(Bookmark bookmark) {
		bookmarks.remove(bookmark);
		dirty = true;
	}

	@Override
	public void update(Bookmark bookmark, String title, String url) {
		Item item = (Item) bookmark;
		item.setTitle(title);
		item.setUrl(url);
		dirty = true;
	}

    @Override
    public void addAll(String[] names, String[] urls, String[] iconUrls) {
        for (int i = 0, length = names.length; i < length; ++ i) {
            String title = names[i];
            String url = urls[i];
			String iconUrl = iconUrls[i];
            String id = this.newId();
            Item bookmark = new Item(id, title, url, iconUrl);
            this.pending.add(bookmark);
        }
    }

    @Override
    public int indexOf(Bookmark bookmark) {
		return bookmarks.indexOf(bookmark);
	}

    @Override
    public void load() throws BookmarkException {
        try {
            this.loadFromFile();
        } catch (Exception err) {
            this.restorePending();
            throw new BookmarkException(err);
        }
	}

    @Override
    public void save() throws BookmarkException {
    	// Skips writing when no add, remove, update or restore of defaults has happened since
    	// construction.
    	if (!this.dirty) return;
        try {
            this.writeToFile();
        }
        catch (Exception err) {
            throw new BookmarkException(err);
        }
    }

}
