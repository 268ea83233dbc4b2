/*
 * Shows only the first folder's images in a plain grid, with no camera cell, folder list or
 * preview, unlike the library screen; showCamera is never read here.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.donkingliang.imageselector.entry.Folder;
import com.donkingliang.imageselector.entry.Image;
import com.donkingliang.imageselector.model.ImageModel;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Stand-in for the ImagePicker library's grid screen: shows the device's images; a tap picks one
 * (single mode) or ticks it (multi mode, then "完成"). The pick returns with result code 1004 and
 * "extra_result_items", cropped when the picker asks for it.
 */
public class ImageGridActivity extends Activity {
    private final ArrayList<Image> images = new ArrayList<Image>();
    private final ArrayList<Image> selected = new ArrayList<Image>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePicker picker = ImagePicker.getInstance();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView done = new TextView(this);
        done.setText("完成");
        done.setPadding(30, 30, 30, 30);
        done.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        root.addView(done);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView == null ? new ImageView(ImageGridActivity.this) : (ImageView) convertView;
                int size = parent.getWidth() / 3;
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Image image = images.get(position);
                view.setBackgroundColor(selected.contains(image) ? 0xFF2F80ED : Color.TRANSPARENT);
                view.setPadding(4, 4, 4, 4);
                if (picker.getImageLoader() != null) {
                    picker.getImageLoader().displayImage(ImageGridActivity.this, image.getPath(), view, size, size);
                }
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Image image = images.get(position);
                if (!picker.isMultiMode()) {
                    ArrayList<Image> one = new ArrayList<Image>();
                    one.add(image);
                    finishWith(one);
                } else if (!selected.remove(image)) {
                    selected.add(image);
                }
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        ImageModel.loadImageForSDCard(this, false, false, new ImageModel.DataCallback() {
            @Override
            public void onSuccess(final ArrayList<Folder> folders) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images.clear();
                        images.addAll(folders.get(0).getImages());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void finishWith(ArrayList<Image> picked) {
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        for (Image image : picked) {
            ImageItem item = new ImageItem();
            // Every picked image goes through crop, in multi mode too, whereas the library crops
            // only a single pick.
            item.path = ImagePicker.getInstance().crop(image.getPath(), getCacheDir());
            items.add(item);
        }
        Intent data = new Intent();
        data.putExtra("extra_result_items", items);
        setResult(1004, data);
        finish();
    }
}
