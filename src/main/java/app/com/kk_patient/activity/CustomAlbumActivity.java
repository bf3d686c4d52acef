/*
 * Lets the user pick several device images and returns their file paths to the caller. initData
 * reads the paths, newest first, into images, and initViews then builds a grid over that list.
 * Tapping a cell toggles its path in selected, up to maxSize, and updates the counter text and
 * each cell's transparency. Confirm returns the selection with RESULT_OK. The toolbar back button,
 * or confirm with nothing chosen, just finishes and leaves the default canceled result.
 */
package app.com.kk_patient.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选：列出设备 MediaStore 中的图片，最多选 "maxSize" 张（默认 9），
 * 确定后以 "imageUrls"（本地路径列表）返回；未选任何图片时按取消处理。
 */
public class CustomAlbumActivity extends BaseActivity {
    /**
     * File paths in query order. Grid positions index into this list, so it must be filled before
     * the adapter is built.
     */
    private final List<String> images = new ArrayList<>();
    /**
     * Paths in the order they were tapped. Duplicates cannot occur, because tapping a path that is
     * already present removes it instead of adding it.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxSize;
    private TextView confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    @Override
    protected void initData() {
        maxSize = getIntent().getIntExtra("maxSize", 9);
        // Only the DATA column, which holds the file path, is requested, sorted by DATE_ADDED
        // descending. A null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.album_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmView = (TextView) findViewById(R.id.album_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("imageUrls", selected));
                }
                finish();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.album_grid);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(CustomAlbumActivity.this);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A new cell's height is a quarter of the screen width, for example 270 px on
                    // a 1080 px wide screen. Recycled views keep the layout params they already
                    // have.
                    int size = getResources().getDisplayMetrics().widthPixels / 4;
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                }
                // 已选的图片半透明显示
                view.setAlpha(selected.contains(images.get(position)) ? 0.4f : 1f);
                Glide.with(CustomAlbumActivity.this).load(images.get(position)).into(view);
                return view;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxSize) {
                    selected.add(path);
                } else {
                    Toast.makeText(CustomAlbumActivity.this, "最多选择" + maxSize + "张", Toast.LENGTH_SHORT).show();
                }
                // The counter reads like confirm(3/9). It is first set on the first tap, so until
                // then the label comes from the layout.
                confirmView.setText(getString(R.string.confirm) + "(" + selected.size() + "/" + maxSize + ")");
                // Redraws all cells so the toggled image's alpha is updated.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
