/*
 * Adapts the FileEntry list built by FilesFragment to a grid of file cards and provides the
 * dialogs that act on one file. Tapping a card's title opens the play dialog. The overflow menu
 * reads the position from the button's tag and offers rename, delete and play. Rename and delete
 * both change files on disk: rename then asks the activity's tabRefresher to reload the whole
 * list, while delete removes the entry from the shared list and refreshes this adapter in place.
 * The play dialog also hosts the activity's single ad view.
 */
package slidingtab.fragments.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.aki557risu.vdroid.R;

import java.io.File;
import java.util.ArrayList;

import slidingtab.fragments.FilesFragment;
import slidingtab.slidingtabscolors.HomePageActivity;

/**
 * Adapter that shows the downloaded files in a grid.
 */

public class FileAdapter extends ArrayAdapter<FilesFragment.FileEntry> {

    Context context;
    /**
     * This is the same list object that FilesFragment.loadFiles built, so removals made here
     * change that list as well.
     */
    ArrayList<FilesFragment.FileEntry> files;

    private final int itemWidth;
    private final int expandedWidth;
    HomePageActivity homeActivity;



    /**
     * The context must be a HomePageActivity, because it is cast to that type and to Activity.
     * Card width is half the display width, e.g. a 720 px display gives 360.
     */
    public FileAdapter(Context ctx, int resourceId, ArrayList<FilesFragment.FileEntry> files) {
        super(ctx, resourceId);
        this.context = ctx;
        this.files = files;
        homeActivity = (HomePageActivity) this.context;
        //能够根据屏幕生成相应布局,自动换行,显示view随着屏幕调整]----------------------------------------------------------------------
        Display display = ((Activity)this.context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        //屏幕的宽和高--
        display.getSize(point);
        //设置单个item的宽度
        itemWidth = point.x/2;
        //设置扩展的item的宽度
        expandedWidth = itemWidth + itemWidth/3;

    }

    /**
     * One listener instance serves every card's overflow button, so the position has to come from
     * the clicked view's tag.
     */
    protected View.OnClickListener overflowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(context, v);
            // The position from the tag set in getView is captured here and passed to whichever
            // dialog the chosen item opens.
            final int position = (int)v.getTag();
            popupMenu.inflate(R.menu.files_overflow_menu );
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.files_rename:
                            showRenameDialog(position);
                            break;
                        case R.id.files_delete:
                            showDeleteDialog(position);
                            break;
                        case R.id.files_play:
                            playVideo(position);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            popupMenu.show();
        }
    };


    /**
     * Prefills the name field with the entry's current name. The OK handler reads the edited text
     * back through the dialog.
     */
    void showRenameDialog(final int position) {
        AlertDialog.Builder renameDialog = new AlertDialog.Builder(this.homeActivity);
        final FilesFragment.FileEntry entry = files.get( position );
        renameDialog.setTitle(R.string.app_name);

        LayoutInflater inflater = (LayoutInflater) homeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View renameLayout = inflater.inflate(R.layout.popup_rename_file, null);
        EditText edit = (EditText) renameLayout.findViewById(R.id.file_name);
        edit.setText(entry.name);
        renameDialog.setView(renameLayout);
        renameDialog.setNeutralButton(R.string.aki557risu_action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        renameDialog.setPositiveButton(R.string.aki557risu_files_rename, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog rename_dialog = (AlertDialog) dialog;
                String folder = entry.file.getParent();
                String name = ((EditText) rename_dialog.findViewById(R.id.file_name)).getText().toString();
                // newPath holds the target path: the parent folder plus "/" plus the typed name.
                // For example, /sdcard/Movies and clip.mp4 give /sdcard/Movies/clip.mp4.
                String newPath = folder + "/" + name;
                // The entry's name and file are updated whatever renameTo returns, and the toast
                // reports the outcome. loadFiles below then replaces both the list and the adapter
                // with a fresh read of the folder.
                entry.name = name;
                File newFile = new File(newPath);
                boolean renamed = entry.file.renameTo(newFile);
                //通过renameTo来的改变文件路径
                entry.file = newFile;
                if (renamed) {
                    Toast.makeText(context, R.string.aki557risu_files_rename_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.aki557risu_files_rename_failed, Toast.LENGTH_SHORT).show();
                }
                Log.w("rename", "flag" + renamed);
                // This relies on tabRefresher having been set by FilesFragment.onCreateView.
                homeActivity.tabRefresher.loadFiles();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = renameDialog.create();
        dialog.show();
    }

    /**
     * Opens a dialog for the file at the given position, showing the ad view with cancel, delete
     * and play buttons.
     */
    public void playVideo(final int position){
        AlertDialog.Builder playDialog = new AlertDialog.Builder(homeActivity);
        playDialog.setTitle(R.string.app_name);

        RelativeLayout rl = new RelativeLayout(homeActivity);
        RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(rel);
        rl.setGravity(Gravity.CENTER);
        rl.setLayoutParams(new WindowManager.LayoutParams());
        // adView is one view held by the activity. It is detached from any earlier parent
        // first, since a view can have only one parent.
        if(homeActivity.adView.getParent() != null)
            ((ViewGroup)homeActivity.adView.getParent()).removeView(homeActivity.adView);
        // The container holds only the ad view, which becomes the dialog's custom content above
        // the three buttons.
        rl.addView(homeActivity.adView);
        playDialog.setView(rl);
        playDialog.setNeutralButton(R.string.aki557risu_action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        // Delete does not remove the file directly; it opens the delete confirmation for the same
        // position.
        playDialog.setNegativeButton(R.string.aki557risu_pupup_play_video_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDeleteDialog(position);
                dialog.dismiss();
            }
        });

        playDialog.setPositiveButton(R.string.aki557risu_pupup_play_video_play, new DialogInterface.OnClickListener() {
            //使用外部工具播放视频
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The intent's data is set twice. setDataAndType replaces the plain-path Uri with
                // a file Uri and the fixed video/mp4 type, so the system looks for an app that
                // handles that type.
                Intent intent  = new Intent(Intent.ACTION_VIEW,Uri.parse(files.get(position).file.toString()));
                intent.setDataAndType(Uri.fromFile(files.get(position).file), "video/mp4");
                homeActivity.startActivity(intent);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = playDialog.create();

        dialog.show();

    }

    void showDeleteDialog(final int position) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(homeActivity);
        deleteDialog.setTitle(R.string.app_name);
        // The confirmation text is a plain TextView with 30 px of left padding, used as the
        // dialog's custom view.
        TextView delete_alert = new TextView(homeActivity);
        delete_alert.setPadding(30, 0, 0, 0);
        delete_alert.setText(homeActivity.getString(R.string.aki557risu_pupup_play_video_delete_confirm));
        deleteDialog.setView(delete_alert);
        deleteDialog.setNeutralButton(R.string.aki557risu_action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        deleteDialog.setPositiveButton(R.string.aki557risu_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file is deleted only if it still exists. Either way, the entry at that
                // position then leaves the list and the grid is refreshed.
                if (files.get(position).file.exists()) {
                    files.get(position).file.delete();
                }
                //remove the entry from the list when the delete button is clicked
                remove(files.get(position));
                // Removing from files shifts later entries down by one, e.g. deleting position 1
                // of [a, b, c] leaves [a, c]. getCount and getView read this list, so
                // notifyDataSetChanged redraws the cards with their new positions.
                files.remove(position);
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = deleteDialog.create();
        dialog.show();
    }

    @Override
    public int getCount() {
        return files.size();
    }



    //Our inflater method -
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FilesFragment.FileEntry listData = files.get(position);
        String name = listData.name;

        //Our inflator tool for inflating fragment_bookmark_grid_view_item
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new view is inflated for every call and convertView is ignored, so each card's
        // listeners capture their own position.
        View view = inflater.inflate(R.layout.fragment_bookmark_grid_view_item, parent, false);

        //putting the data into these text views which constitutes a grid item
        ((TextView) view.findViewById(R.id.titleText)).setText(name);

        ((TextView) view.findViewById(R.id.titleText)).setLines(2);
        // Only the title text, limited to two lines above, opens the play dialog; the rest of the
        // card does not.
        view.findViewById(R.id.titleText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(position);
            }
        });

        //No need for bookmark url here
        view.findViewById(R.id.urlText).setVisibility(View.GONE);


        //the overflow menu reads the position from this tag
        view.setPressed(true);
        view.findViewById(R.id.overflowButton).setTag(position);
        view.findViewById(R.id.overflowButton).setOnClickListener(overflowListener);
        // Width is the half-screen itemWidth from the constructor, and height wraps the card's
        // content.
        view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
        return view;
    }

}
