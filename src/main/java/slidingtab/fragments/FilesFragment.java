/*
 * Lists the entries of the configured downloads folder in a grid. onCreateView finds the grid and
 * registers this fragment as the activity's tabRefresher. onResume then calls loadFiles, which
 * reads the folder name from default shared preferences, sorts the entries by name and sets a new
 * FileAdapter over them on the grid. Because loadFiles uses gridView, onCreateView must have run
 * before it. onDestroy also releases the activity's shared ad view.
 */
package slidingtab.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import info.aki557risu.vdroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import slidingtab.fragments.adapters.FileAdapter;

/**
 * Lists the files of the downloads folder.
 */
public class FilesFragment extends BaseFragment {

    /**
     * 设置tag，以供调试
     */
    String logTag = "FilesFragment";

    /**
     * 保存文件列表
     */
    ArrayList<FileEntry> files;

    /**
     * GridView组件
     */
    GridView gridView;


    FileAdapter adapter;

    //文件列表显示

    public void loadFiles(){

        // A new list is made on each call, so the adapter built below never shares entries with
        // one from an earlier call.
        files = new ArrayList<FileEntry>();

        //取得设置的下载路径
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                activity);
        String dirPath = sharedPref.getString("downloads_folder", getString(R.string.aki557risu_folder));
        Log.w(logTag,"dirPath" + dirPath);
        // The preference value is a directory name resolved under the public external storage
        // root, not a full path.
        String saveRoot = Environment.getExternalStoragePublicDirectory(dirPath).toString();
        Log.w(logTag, "dirPath" + saveRoot);
        File folder = new File(saveRoot);
        // listFiles returns null when the folder is missing or unreadable; in that case the list
        // stays empty and the grid shows nothing.
        File[] listFile = folder.listFiles();

        if (listFile != null && listFile.length > 1) {
            // Names are compared with String.compareTo, so the order follows UTF-16 code units:
            // upper-case names sort before lower-case ones, e.g. "Zoo" before "apple".
            Arrays.sort(listFile, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                FileEntry entry = new FileEntry();
                entry.name =  listFile[i].getName();
                entry.file = listFile[i];
                files.add(entry);
            }
        }

            adapter = new FileAdapter(activity, R.layout.fragment_bookmark_grid_view_item, files);
            gridView.setAdapter(adapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_filelist, container, false);

        gridView = (GridView) view.findViewById(R.id.files_grid_view);


        homeActivity.tabRefresher = this;

        return view;
    }

    public class FileEntry{
        public String name;
        public File file;
    }

    @Override
    public void onDestroy() {
        if (homeActivity.adView != null) {
            homeActivity.adView.destroy();
            homeActivity.adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadFiles();
    }


}
