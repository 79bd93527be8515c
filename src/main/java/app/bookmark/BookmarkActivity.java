/*
 * Abstract activity that manages a list of bookmarks from a store and adapter supplied by a
 * subclass, through a long-press context menu and dialogs. onCreateContextMenu builds the items
 * for the pressed row, and onContextItemSelected dispatches the choice to add, edit, delete or
 * open. A row id of -1 offers only "add"; any other id is used as a position in the store. Editing
 * uses an editor layout, and strings are looked up by name with a "bookmarks_" prefix, falling
 * back to hard-coded text when no resource exists. Edits and deletions change the store, refresh
 * the adapter and then save.
 */
package app.bookmark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;

import info.aki557risu.vdroid.R;

import app.banner.BannerActivity;

abstract public class BookmarkActivity extends BannerActivity {
	protected abstract BookmarkStore getStore();
	protected abstract ListAdapter getAdapter();
	protected abstract String getDefaultUrl();
	protected abstract String getDefaultName();

  /**
   * Must be assigned before showBookmarkDialog runs, because the dialog dereferences it and moves
   * this view into its own layout.
   */
  public MoPubView adView = null;    //mopub

  /**
   * Wraps the inflated editor view and the ids of its two text fields. The setters return this so
   * they can be chained. A field that is missing from the layout is skipped on set and yields null
   * on get.
   */
  static public class EditorView {
    private View view;
    private int nameFieldId;
    private int urlFieldId;
    public EditorView(View view, int nameFieldId, int urlFieldId) {
      this.view = view;
      this.nameFieldId = nameFieldId;
      this.urlFieldId = urlFieldId;
    }
    public View getView() {
      return view;
    }
    public EditorView setName(String name) {
      EditText field = this.nameField();
      if (null != field)
        field.setText(name);
      return this;
    }
    protected EditText nameField() {
      return (EditText) this.view.findViewById(this.nameFieldId);
    }
    public EditorView setUrl(String url) {
      EditText field = this.urlField();
      if (null != field)
        field.setText(url);
      return this;
    }
    protected EditText urlField() {
      return (EditText) this.view.findViewById(this.urlFieldId);
    }
    public String getName() {
      EditText field = this.nameField();
      return null == field ? null : field.getText().toString();
    }
    public String getUrl() {
      EditText field = this.urlField();
      return null == field ? null : field.getText().toString();
    }
  }

  /**
   * onCreateContextMenu consults this only for the two "open" items; edit and delete are always
   * added. Subclasses can override it to enable MENU_OPEN_IN_NEW_WINDOW.
   */
  protected boolean isActionEnabled(int id) {
    return id == MENU_OPEN || id == MENU_EDIT || id == MENU_DELETE;
  }

  protected int getResourceId(String name, String type) {
    return this.getResourceId(name, type, true);
  }

  /**
   * Names get the "bookmarks_" prefix first, so ("editor", "layout") looks up layout
   * bookmarks_editor. A result of 0 means no such resource and is logged only when warnNotFound is
   * true.
   */
  protected int getResourceId(String name, String type, boolean warnNotFound) {
    name = this.prefixName(name);
    String packageName = this.getPackageName();
    Resources resources = this.getResources();
    int id;
    id = resources.getIdentifier(name, type, packageName);
    if (id == 0 && warnNotFound)
      Log.w("SimpleBookmark", "No id found for resource " + type + "/" + name + " in package " + packageName);
    return id;
  }

  protected String prefixName(String name) {
    return "bookmarks_" + name;
  }

  protected int getStringResId(String name) {
    return this.getResourceId(name, "string", false);
  }

  /**
   * For example, getStringOr("ok", "OK") returns the bookmarks_ok string when the app defines one
   * and "OK" otherwise. These lookups never log a warning.
   */
  protected String getStringOr(String name, String defaultValue) {
    int id = this.getStringResId(name);
    return 0 == id ? defaultValue : this.getString(id);
  }

  protected String getNewItemTitle() {
    // The fallback is read through getActivity(), so this relies on onCreate having run.
    return this.getStringOr("title_new_item", getActivity().getString(R.string.aki557risu_add_bookmark));
  }

  protected View inflateEditor() {
    int layoutId = this.getResourceId("editor", "layout");
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent because the view becomes the content of an AlertDialog.
    return inflater.inflate(layoutId, null);
  }

  protected EditorView createEditor() {
    return new EditorView(this.inflateEditor(),
      this.getResourceId("editor_name", "id"),
      this.getResourceId("editor_location", "id"));
  }

  /**
   * getAdapter must return a BaseAdapter subclass, or this cast throws ClassCastException.
   */
  protected void refreshList() {
    ((BaseAdapter)this.getAdapter()).notifyDataSetChanged();
  }

  /**
   * The adapter row id is used as a store position, so an id outside 0..size-1 yields null and the
   * menu handlers ignore that row.
   */
  protected Bookmark getBookmarkAt(long index) {
    BookmarkStore store = this.getStore();
    return index >= 0 && index < store.size()
      ? store.get((int) index) : null;
  }

  /**
   * The new bookmark is only added in memory and the list refreshed. It reaches the file only when
   * a later save() runs.
   */
  protected void addBookmark() {
    this.showEditor(this.getNewItemTitle(), this.getDefaultName(), this.getDefaultUrl(), new EditorCallback() {
      @Override
      public void onSave(String name, String url) {
        BookmarkStore store = BookmarkActivity.this.getStore();
        store.add(name, url);
        BookmarkActivity.this.refreshList();
      }
    });
  }

  public abstract void openBookmark(Bookmark bookmark);
  protected abstract void openInNewWindow(Bookmark bookmark);

  /**
   * Offers a Cancel button and an "open in new window" button around the shared adView. The adView
   * is detached from any previous parent first, because Android refuses to add a view that already
   * has a parent.
   */
  public void showBookmarkDialog(final Bookmark bookmark) {

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.app_name);

    final RelativeLayout dialogLayout = new RelativeLayout(getActivity());
   	        dialogLayout.setLayoutParams(new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT));
    dialogLayout.setGravity(Gravity.CENTER);
    dialogLayout.setLayoutParams(new WindowManager.LayoutParams());

    if (adView.getParent() != null){
      ((ViewGroup)adView.getParent()).removeView(adView);
    }
    dialogLayout.addView(adView);
    builder.setView(dialogLayout);
   	    builder.setNegativeButton(R.string.aki557risu_action_cancel, new DialogInterface.OnClickListener() {
   	        @Override
   	        public void onClick(DialogInterface dialog, int which) {
   	            dialog.dismiss();
   	        }
   	    });
    builder.setPositiveButton(R.string.aki557risu_open_in_new_window, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              openInNewWindow(bookmark);
              dialog.dismiss();
          }
    });
   	    AlertDialog dialog = builder.create();

    dialog.show();

  }

  /**
   * If either field is empty, only a toast is shown and nothing changes. Otherwise the store entry
   * is updated in place, the list refreshed, the bookmark opened, and the store saved. A save
   * failure is only printed.
   */
  public void editBookmark(final Bookmark bookmark) {
    this.showEditor(this.getStringOr("edit_dialog_title", "Edit bookmark"), bookmark.getTitle(), bookmark.getUrl(), new EditorCallback() {
      @Override
      public void onSave(String name, String url) {
        if (!name.equals("") && !url.equals("")) {
          BookmarkStore store = BookmarkActivity.this.getStore();
          store.update(bookmark, name, url);
          BookmarkActivity.this.refreshList();
          BookmarkActivity.this.openBookmark(bookmark);
          try {
            store.save();
          }
          catch (BookmarkException ex) {
            ex.printStackTrace();
          }
        }else{
          //空の場合の処理
          Toast.makeText(activity,R.string.aki557risu_input_check, Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Asks for confirmation before deleting, with the title inserted at %s in the message format. On
   * OK the bookmark is removed, the list refreshed and the store saved; save errors are only
   * printed.
   */
  public void deleteBookmark(final Bookmark bookmark) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setIcon(android.R.drawable.ic_dialog_alert)
          .setPositiveButton(this.getStringOr("ok", "OK"), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  BookmarkStore store = BookmarkActivity.this.getStore();
                  store.remove(bookmark);
                  BookmarkActivity.this.refreshList();
                  try {
                      store.save();
                  }
                  catch (BookmarkException ex) {
                      ex.printStackTrace();
                  }
              }
          })
          .setNegativeButton(this.getStringOr("cancel", "Cancel"), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
          }).setTitle(this.getStringOr("delete_dialog_title", "Delete"))
          .setMessage(String.format(this.getStringOr("delete_dialog_message_fmt", "Bookmark \"%s\" will be deleted."), bookmark.getTitle()));
    dialog.show();
  }

  /**
   * Item ids shared by onCreateContextMenu and onContextItemSelected; every item uses group 0.
   */
  private static final int MENU_GROUP_ID = 0;
  private static final int MENU_ADD = 1;
  private static final int MENU_OPEN = 2;
  private static final int MENU_OPEN_IN_NEW_WINDOW = 3;
  private static final int MENU_EDIT = 4;
  private static final int MENU_DELETE = 5;

  /**
   * True only when the subclass supplies both a default URL and a default name.
   */
  protected boolean hasDefaults() {
    return this.getDefaultUrl() != null && this.getDefaultName() != null;
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    // Row id -1 stands for a row without a bookmark
    if (adapterInfo.id == -1L) {
      switch (item.getItemId()) {
        case MENU_ADD:
          this.addBookmark();
          return true;
      }
    } else {
      // Long-pressing a row whose id has no matching bookmark falls through to the superclass
      // handling.
      Bookmark bookmark = this.getBookmarkAt(adapterInfo.id);
      if (null == bookmark)
        return super.onContextItemSelected(item);

      switch (item.getItemId()) {
        case MENU_OPEN:
          this.openInNewWindow(bookmark);
          return true;
        case MENU_OPEN_IN_NEW_WINDOW:
          return true;
        case MENU_EDIT:
          this.editBookmark(bookmark);
          return true;
        case MENU_DELETE:
          this.deleteBookmark(bookmark);
          return true;
      }
    }
    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // The row without a bookmark gets the "new item" title as its header and a single "add" entry.
    if (adapterInfo.id == -1L) {
      menu.setHeaderTitle(this.getNewItemTitle());
      menu.add(MENU_GROUP_ID, MENU_ADD, 0, this.getStringOr("menu_add_bookmark", "Add bookmark"));
    }
    else {
      Bookmark bookmark = this.getBookmarkAt(adapterInfo.id);
      if (null == bookmark)
        return;
      menu.setHeaderTitle(bookmark.getTitle());
      if (this.isActionEnabled(MENU_OPEN))
        menu.add(MENU_GROUP_ID, MENU_OPEN, 0, this.getStringOr("menu_open", "Open"));
      if (this.isActionEnabled(MENU_OPEN_IN_NEW_WINDOW))
        menu.add(MENU_GROUP_ID, MENU_OPEN_IN_NEW_WINDOW, 0, this.getStringOr("menu_open_in_new_window", activity.getString(R.string.aki557risu_open_in_new_window)));
      menu.add(MENU_GROUP_ID, MENU_EDIT, 0, this.getStringOr("menu_edit", activity.getString(R.string.aki557risu_edit_bookmark)));
      menu.add(MENU_GROUP_ID, MENU_DELETE, 0, this.getStringOr("menu_delete", activity.getString(R.string.aki557risu_delete_bookmark)));
    }
  }

  /**
   * Pre-fills the editor with the given name and URL. OK passes the current field text to the
   * callback, where a value is null if its field id was not found. Cancel discards the input.
   */
  protected void showEditor(String title, String defaultName, String defaultUrl, final EditorCallback callback) {
    final EditorView editor = this.createEditor().setName(defaultName).setUrl(defaultUrl);
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setPositiveButton(this.getStringOr("ok", "OK"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            callback.onSave(editor.getName(), editor.getUrl());
          }
        }).setNegativeButton(this.getStringOr("cancel", "Cancel"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {}
        }).setTitle(title).setView(editor.getView());
    dialog.show();
  }

  /**
   * Receives the edited name and URL once the editor dialog is confirmed.
   */
  static interface EditorCallback {
    void onSave(String name, String url);
  }
}
