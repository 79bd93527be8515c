/*
 * Adapts a BookmarkStore to a grid of cards. getCount and getView read the store directly instead
 * of the ArrayAdapter's own list, so calling notifyDataSetChanged after a store change is enough
 * to refresh the grid. Cards with an empty URL act as action tiles: depending on their title, a
 * click opens a dialog to add a bookmark or one to type a URL to open. Other cards open the
 * activity's bookmark dialog. Each card's overflow menu routes edit, delete and open to
 * HomePageActivity, using the position stored in the button's tag.
 */
package slidingtab.fragments.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.support.v7.widget.PopupMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.bookmark.Bookmark;
import app.bookmark.BookmarkException;
import app.bookmark.BookmarkStore;

import info.aki557risu.vdroid.R;

import slidingtab.slidingtabscolors.HomePageActivity;

/**
 * Adapter that shows the bookmarks of a BookmarkStore in a grid.
 */

public class BookmarkListAdapter extends ArrayAdapter<Bookmark> {

    String tag = "BookmarkAdapter";
    Context context;
    /**
     * BookmarkFragment passes in the activity's own bookmarkStore, so additions made here are seen
     * through that field too.
     */
    final BookmarkStore bookmarks;

    private final int itemWidth;
    private final int expandedWidth;
    HomePageActivity homeActivity;



    /**
     * The context must be a HomePageActivity, because it is cast both to that type and to Activity
     * here; any other context throws ClassCastException.
     */
    public BookmarkListAdapter(Context ctx, int resourceId, BookmarkStore bookmarks) {
        super(ctx, resourceId);
        this.context = ctx;
        this.bookmarks = bookmarks;
        homeActivity = (HomePageActivity) this.context;
        //能够根据屏幕生成相应布局,自动换行,显示view随着屏幕调整]----------------------------------------------------------------------
        Display display = ((Activity)this.context).getWindowManager().getDefaultDisplay();
        // Each card is half the display width, e.g. a 1080 px display gives itemWidth 540, and
        // expandedWidth adds a third of that: 540 + 180 = 720.
        Point point = new Point();
        //屏幕的宽和高--
        display.getSize(point);
        //设置单个item的宽度
        itemWidth = point.x/2;
        //设置扩展的item的宽度
        expandedWidth = itemWidth + itemWidth/3;

    }

    /**
     * One listener instance serves every card's overflow button, which is why the position travels
     * in the view's tag.
     */
    protected View.OnClickListener overflowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(context, v);
            // The tag holds the card's position, set in getView. It is captured here so the menu
            // acts on that position when an item is picked.
            final int position = (int) v.getTag();
            popupMenu.inflate(R.menu.bookmark_overflow_menu );
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The bookmark is looked up only when an item is picked, so the position is
                    // resolved against the store as it is at that moment.
                    Bookmark bookmark = bookmarks.get(position);
                    switch (item.getItemId()) {
                        case R.id.edit_bookmark:
                            ((HomePageActivity) context).editBookmark(bookmark);
                            break;
                        case R.id.delete_bookmark:
                            ((HomePageActivity) context).deleteBookmark(bookmark);
                            break;
                        case R.id.open_bookmark:
                            ((HomePageActivity) context).showBookmarkDialog(bookmark);
                            break;
                        default:
                            break;
                    }
                    // Returning false reports the menu click as not consumed by this listener.
                    return false;
                }
            });
            popupMenu.show();
        }
    };


    /**
     * A dialog box to add bookmarks.
     */

     void showAddDialog(){
        // The inflated layout is kept only as a local, so the positive handler reads both fields
        // back by looking them up through the dialog itself.
        AlertDialog.Builder addBookmarkDialog  = new AlertDialog.Builder(this.context);
        addBookmarkDialog.setTitle(R.string.aki557risu_add_bookmark);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bookmarkLayout = inflater.inflate(R.layout.popup_add_bookmark, null);
        addBookmarkDialog.setView(bookmarkLayout);
        addBookmarkDialog.setNegativeButton(R.string.aki557risu_action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        addBookmarkDialog.setPositiveButton(R.string.aki557risu_add_bookmark, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog add_dialog = (AlertDialog) dialog;
                String bookmark_title = ((EditText)add_dialog.findViewById(R.id.add_bookmark_title)).getText().toString();
                String bookmark_url = ((EditText)add_dialog.findViewById(R.id.add_bookmark_url)).getText().toString();
                // Both title and URL must be non-empty, otherwise a toast is shown instead. The
                // store is changed and the grid refreshed before saving, so a BookmarkException
                // from save is only printed and the new bookmark still appears.
                if(!bookmark_title.equals("") && !bookmark_url.equals("")){
                    bookmarks.add(bookmark_title, bookmark_url);
                    notifyDataSetChanged();
                    try {
                        bookmarks.save();
                    } catch (BookmarkException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }else {
                    Toast.makeText(homeActivity, R.string.aki557risu_input_check, Toast.LENGTH_SHORT).show();
                }
            }
        });
        AlertDialog dialog = addBookmarkDialog.create();
        dialog.show();
    }

    /**
     * A dialog box to input url.
     */

    void showUrlDialog(){
        AlertDialog.Builder inputUrlDialog  = new AlertDialog.Builder(this.context);
        inputUrlDialog.setTitle(R.string.aki557risu_input_url_bookmark);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bookmarkLayout = inflater.inflate(R.layout.popup_input_url, null);
        inputUrlDialog.setView(bookmarkLayout);
        inputUrlDialog.setNegativeButton(R.string.aki557risu_action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        inputUrlDialog.setPositiveButton(R.string.aki557risu_access_bookmark, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog url_dialog = (AlertDialog) dialog;
                String url = ((EditText)url_dialog.findViewById(R.id.input_url)).getText().toString();
                // Switches the pager to page index 2, then loads the typed text. This relies on
                // HomePageActivity.webView having been set, which WebFragment does in its
                // onCreateView.
                homeActivity.pager.setCurrentItem(2);
                homeActivity.webView.loadUrl(url);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = inputUrlDialog.create();
        dialog.show();


    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    //Our inflater method -
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Bookmark bookmark = bookmarks.get( position );
        //Just like web browsers every bookmark must have a URL and Title :-)
        String bookmarkURL = bookmark.getUrl();
        final String bookmarkTitle = bookmark.getTitle();

        //Our inflator tool for inflating fragment_bookmark_grid_view_item
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new view is inflated for every position and convertView is not reused, so each card
        // gets new listeners bound to its own bookmark.
        View view = inflater.inflate(R.layout.fragment_bookmark_grid_view_item, parent, false);

        //putting the data into these text views which constitutes a grid item
        ((TextView) view.findViewById(R.id.titleText)).setText(bookmarkTitle);
        ((TextView) view.findViewById(R.id.urlText)).setText(bookmarkURL);

        //the overflow menu reads the position from this tag
        view.findViewById(R.id.overflowButton).setTag(position);
        view.setPressed(true);
        //adding ClickListener on our gridcard
        if(bookmark.getUrl().equals("")) {
            // An empty URL marks an action tile. On click, its title is compared with two resource
            // strings to pick the add dialog or the URL dialog; a title matching neither does
            // nothing. The overflow button is hidden for these tiles.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bookmarkTitle.equals(context.getString(R.string.aki557risu_add_bookmark))) {
                        showAddDialog();
                    }
                    if(bookmarkTitle.equals(context.getString(R.string.aki557risu_input_url_bookmark))) {
                        showUrlDialog();
                    }
                }
            });
            view.findViewById(R.id.overflowButton).setVisibility(View.GONE);
        }else {
            view.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomePageActivity) context).showBookmarkDialog( bookmark );
                }
            } );
        }
        //获得溢出菜单按钮并设置监听
        view.findViewById(R.id.overflowButton).setOnClickListener(overflowListener);
        // Every card gets the fixed half-screen width computed in the constructor, and its height
        // follows the content.
        view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
        return view;

    }

}
