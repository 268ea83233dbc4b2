package com.donkingliang.imageselector.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.donkingliang.imageselector.entry.Folder;
import com.donkingliang.imageselector.entry.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ImageSelector library: reads the device's images (or videos) from the media
 * store on a background thread, newest first, as a folder of all of them followed by one folder
 * for each directory.
 */
public class ImageModel {

    public interface DataCallback {
        void onSuccess(ArrayList<Folder> folders);
    }

    public static void loadImageForSDCard(final Context context, final boolean onlyVideo, boolean withVideo, final DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // withVideo is ignored in this stub, so without onlyVideo only images are read,
                // unlike ImageSelector, which then lists videos too.
                Uri table = onlyVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ArrayList<Image> all = new ArrayList<Image>();
                Map<String, ArrayList<Image>> folders = new LinkedHashMap<String, ArrayList<Image>>();
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns.DATA},
                            null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path == null || !new File(path).exists()) {
                            continue;
                        }
                        Image image = new Image(path);
                        all.add(image);
                        String folder = new File(path).getParentFile().getName();
                        if (!folders.containsKey(folder)) {
                            folders.put(folder, new ArrayList<Image>());
                        }
                        folders.get(folder).add(image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                ArrayList<Folder> result = new ArrayList<Folder>();
                result.add(new Folder(onlyVideo ? "全部视频" : "全部图片", all));
                for (Map.Entry<String, ArrayList<Image>> entry : folders.entrySet()) {
                    result.add(new Folder(entry.getKey(), entry.getValue()));
                }
                callback.onSuccess(result);
            }
        }).start();
    }
}
