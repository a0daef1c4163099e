/*
 * Shows the device's image folders from MediaStore in a grid, one entry per folder with a sample
 * image and its image count. Tapping a folder opens GalleryFolderListActivity for a result,
 * passing the number already selected. The paths it returns are compressed into a per-chat image
 * folder on a background task. The compressed paths are then handed back to this activity's caller
 * under "paths", and this activity finishes. loadImageFolder runs before iniView, so the adapter
 * is built on a list that is already filled.
 */
package com.evlenor.ecloud.im.multimage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private static final int REQUEST_CODE = 0;

    private String TAG = "MultImage";

    private GridView gridView;

    private List<GalleryFolderModel> listData = new ArrayList<GalleryFolderModel>();

    private GalleryFolderAdapter adapter;

    private ProgressDialog pd;

    /** 当前已经选中图片数 */
    private int selected_count;

    /** 压缩后图片的保存路径 */
    private String imageSavePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_folder_layout);
        loadImageFolder();
        iniView();
    }

    private void iniView()
    {
        initHeader();
        setTopTitle(getResources().getString(R.string.picture_mark));
        hiddenFunctionButton();
        gridView = (GridView) findViewById(R.id.gallery_gridview);
        adapter = new GalleryFolderAdapter(this, listData, gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        String chatid = getIntent().getStringExtra("chatid");
        // The save folder is built from the logged-in user code and the chat id passed in by the
        // caller.
        imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode, chatid);
        // Defaults to 0 when the caller passes no count, and is forwarded unchanged to the folder
        // list.
        selected_count = getIntent().getIntExtra("selected_count", 0);
    }

    /**
     * 加载图片文件夹
     */
    private void loadImageFolder()
    {
        // imgcount is an aggregate, so it only counts per folder because of the group by added in
        // the selection.
        String[] projection = { ImageColumns._ID, ImageColumns.BUCKET_ID,
                ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DISPLAY_NAME,
                ImageColumns.DATA, "count(" + ImageColumns.DISPLAY_NAME
                + ") as imgcount" };
        // 通过在selection中闭合括号实现按文件夹分组
        String selection = "1=1"
                + " )  group by ( " + ImageColumns.BUCKET_DISPLAY_NAME;
        String orderBy = ImageColumns.DATE_ADDED + " desc";
        // The provider wraps the selection in parentheses, so the clause becomes WHERE (1=1 )
        // group by ( bucket_display_name). The query returns one row per folder name.
        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, orderBy);
        final int bucketIdColumn = cur
                .getColumnIndex(ImageColumns.BUCKET_ID);
        final int folderNameColumn = cur
                .getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
        final int fileIdColumn = cur.getColumnIndex(ImageColumns._ID);
        final int imgPathColumn = cur.getColumnIndex(ImageColumns.DATA);
        final int imgCountColumn = cur.getColumnIndex("imgcount");
        while(cur.moveToNext())
        {
            GalleryFolderModel model = new GalleryFolderModel();
            String folderName = cur.getString(folderNameColumn);
            String imgPath = cur.getString(imgPathColumn);
            String imgCount = String.valueOf(cur.getInt(imgCountColumn));
            long imageid = cur.getLong(fileIdColumn);
            model.setFolderName(folderName);
            model.setImgCount(imgCount);
            model.setImgPath(imgPath);
            model.setImageid(imageid);
            // Skips a row whose folder name already has an entry, so each name appears once.
            if (!contains(listData, model))
            {
                listData.add(model);
            }
        }
        cur.close();
    }

    private boolean contains(List<GalleryFolderModel> list, GalleryFolderModel data)
    {
        boolean contains = false;
        for (GalleryFolderModel model : list)
        {
            // Compares folder names only. Listed entries whose name fails ValidUtils.isValid never
            // match.
            if (ValidUtils.isValid(model.getFolderName()) && model.getFolderName().equals(data.getFolderName())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a confirmed result from the folder list, whose "paths" extra holds the
        // chosen file paths.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
        {
            ArrayList<String> path_list = data.getStringArrayListExtra("paths");
            ImageCompressTask task = new ImageCompressTask();
            task.execute(path_list);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position indexes listData directly, because the adapter shows that same list.
        String folder_name = listData.get(position).getFolderName();
        Intent intent = new Intent(this, GalleryFolderListActivity.class);
        intent.putExtra("folderName", folder_name);
        intent.putExtra("selected_count", selected_count);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        adapter.onDestroy();
    }

    @Override
    protected String getTAG()
    {
        return TAG;
    }

    /**
     * Compresses on a background thread while a progress dialog is shown. It then returns the
     * results to this activity's caller.
     */
    private class ImageCompressTask extends AsyncTask<List<String>, Void, List<String>>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = new ProgressDialog(GalleryActivity.this);
            pd.setMessage(getResources().getString(
                    R.string.waiting_for_handling_pics));
            pd.show();
        }

        @Override
        protected List<String> doInBackground(List<String>... params)
        {
            List<String> dest_paths = new ArrayList<String>();
            List<String> paths = params[0];
            for (String path : paths)
            {
                // Produces one output entry per input path, in the same order, each written under
                // imageSavePath.
                String dest_path = MuiltImageUtil
                        .compressImageFile(path, imageSavePath, 3);
                dest_paths.add(dest_path);
            }
            return dest_paths;
        }

        @Override
        protected void onPostExecute(List<String> path_list)
        {
            super.onPostExecute(path_list);
            pd.dismiss();
            Intent data = new Intent();
            // Uses the same "paths" key it received, so callers read compressed paths exactly as
            // they would read the picked ones.
            data.putStringArrayListExtra("paths", (ArrayList<String>) path_list);
            setResult(RESULT_OK, data);
            GalleryActivity.this.finish();
        }

    }
}
