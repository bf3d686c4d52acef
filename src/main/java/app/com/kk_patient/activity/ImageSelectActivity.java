/*
 * Lets the user choose device images and send them back to the caller, optionally after previewing
 * them. initData loads every image path as an unselected bean. The adapter over that list tracks
 * selection and reports the count to updateSelectCount. Preview opens a second screen whose result
 * either sends right away or rewrites the selection here. Every send leaves through returnImages
 * with RESULT_FIRST_USER.
 */
package app.com.kk_patient.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.R;
import app.com.kk_patient.adapter.ImageSelectAdapter2;
import app.com.kk_patient.bean.ImageSelectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择图片（最多9张），可先预览再发送
 * 结果：RESULT_FIRST_USER，"beans" 选中的图片，"isOriginal" 是否发送原图
 */
public class ImageSelectActivity extends BaseActivity implements View.OnClickListener {

    private GridView imageGrid; // 图片网格
    private ImageView backButton; // 返回
    private TextView previewButton; // 预览选中图片
    private TextView sendButton; // 发送选中图片
    private CheckBox originalCheckBox; // 是否为原图

    private List<ImageSelectBean> images; // 相册中的图片
    private ImageSelectAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        initListeners();
    }

    @Override
    protected void initData() {
        // Each bean starts unselected. A null cursor leaves the grid empty.
        images = new ArrayList<>();
        // 按修改时间倒序读取相册图片
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageSelectBean bean = new ImageSelectBean();
                bean.setUrl(cursor.getString(0));
                bean.setSelected(false);
                images.add(bean);
            }
            cursor.close();
        }
    }

    @Override
    protected void initViews() {
        imageGrid = (GridView) findViewById(R.id.image_select_grid);
        backButton = (ImageView) findViewById(R.id.image_select_back);
        previewButton = (TextView) findViewById(R.id.image_select_preview);
        sendButton = (TextView) findViewById(R.id.image_select_send);
        originalCheckBox = (CheckBox) findViewById(R.id.image_select_original);
        adapter = new ImageSelectAdapter2(this, images);
        imageGrid.setAdapter(adapter);
        // Shows a zero count and the gray background before anything is selected.
        updateSelectCount(0);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        adapter.setOnSelectionChangedListener(new ImageSelectAdapter2.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selectedNum) {
                updateSelectCount(selectedNum);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_select_back:
                finish();
                break;
            case R.id.image_select_preview: // 预览选中图片
                // With nothing selected, preview and send only show a toast.
                if (adapter.getSelectedItems().size() > 0) {
                    Intent intent = new Intent(this, ImagePreviewActivity.class);
                    intent.putParcelableArrayListExtra("selectImages", (ArrayList<? extends Parcelable>) adapter.getSelectedItems());
                    // Request code 1 is matched in onActivityResult to handle what the preview
                    // returns.
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(this, "请选择要发送的图片！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.image_select_send: // 发送选中图片
                if (adapter.getSelectedItems().size() > 0) {
                    // The original-image choice is read from the checkbox at the moment of
                    // sending.
                    returnImages(adapter.getSelectedItems(), originalCheckBox.isChecked());
                } else {
                    Toast.makeText(this, "请选择要发送的图片！", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * 把选中的图片交回聊天界面
     */
    private void returnImages(List<ImageSelectBean> beans, boolean isOriginal) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("beans", (ArrayList<? extends Parcelable>) beans);
        data.putExtra("isOriginal", isOriginal);
        // A send is marked with RESULT_FIRST_USER, not RESULT_OK, so callers must check for that
        // code.
        setResult(RESULT_FIRST_USER, data);
        finish();
    }

    private void updateSelectCount(int selectedNum) {
        // The background switches between indigo and gray, and the label shows the count, for
        // example send(3).
        if (selectedNum > 0) {
            sendButton.setBackgroundResource(R.drawable.shape_solid_send_indigo);
        } else {
            sendButton.setBackgroundResource(R.drawable.shape_solid_send_gray);
        }
        sendButton.setText(getResources().getString(R.string.send) + "(" + selectedNum + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only preview results that carry data are handled. A preview closed without data keeps
        // the current selection.
        if (requestCode != 1 || data == null) {
            return;
        }
        List<ImageSelectBean> beans = data.getParcelableArrayListExtra("beans");
        if (resultCode == RESULT_FIRST_USER) {
            // 预览界面点了发送：直接交回
            returnImages(beans, data.getBooleanExtra("isOriginal", false));
        } else {
            // 预览界面返回：按预览中的选择同步选中状态
            List<String> urls = new ArrayList<>();
            // Selection is matched by path because the returned beans are unparceled copies, not
            // the same objects held in images.
            for (ImageSelectBean bean : beans) {
                urls.add(bean.getUrl());
            }
            for (ImageSelectBean image : images) {
                // Every image is reset, so one deselected in the preview becomes unselected here
                // and only paths in urls stay selected.
                image.setSelected(urls.contains(image.getUrl()));
            }
            adapter.notifyDataSetChanged();
            // The count is recomputed from the adapter, not taken from beans, so the label matches
            // the grid.
            updateSelectCount(adapter.getSelectedItems().size());
        }
    }
}
