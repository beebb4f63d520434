package com.pelledor.taidiassistant.Activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Util.ImageUtil;
import com.pelledor.taidiassistant.Util.PermissionUtil;
import com.pelledor.taidiassistant.View.CustomView.MyTitleBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the pictures the device holds, newest first; the tapped one is returned to the caller
 * under FeedbackActivity.EXTRA_RESULT.
 */
public class ImagePickerActivity extends BaseActivity implements ImageCallBack {

    private ArrayList<String> mImagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        initFields();
        initViews();
    }

    @Override
    protected void initFields() {
        mImagePaths = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        MyTitleBar _titleBar = findViewById(R.id.title_bar);
        _titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final GridView _grid = findViewById(R.id.image_grid);
        final int _size = ImageUtil.Dp2Px(110);
        _grid.setAdapter(new ArrayAdapter<String>(this, 0, mImagePaths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView _imageView = (ImageView) convertView;
                if (_imageView == null) {
                    _imageView = new ImageView(getContext());
                    _imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _size));
                    _imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Picasso.with(getContext()).load(new File(getItem(position)))
                        .placeholder(R.drawable.ic_default_small).fit().centerCrop().into(_imageView);
                return _imageView;
            }
        });
        _grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSingleImageSelected(mImagePaths.get(position));
            }
        });
        PermissionUtil.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionUtil.OnResult() {
            @Override
            public void onSuccess() {
                loadImages();
                ((ArrayAdapter) _grid.getAdapter()).notifyDataSetChanged();
                findViewById(R.id.empty_text).setVisibility(mImagePaths.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(int errorCode) {
                findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadImages() {
        Cursor _cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (_cursor == null) return;
        while (_cursor.moveToNext()) {
            if (new File(_cursor.getString(0)).exists()) {
                mImagePaths.add(_cursor.getString(0));
            }
        }
        _cursor.close();
    }

    @Override
    public void onSingleImageSelected(String path) {
        ArrayList<String> _result = new ArrayList<>();
        _result.add(path);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(FeedbackActivity.EXTRA_RESULT, _result));
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
