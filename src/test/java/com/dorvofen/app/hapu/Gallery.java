/*
 * Backs the job tests' media with temporary files: photos() writes one PNG per color, videos()
 * writes tiny clip files, and both register this class as the media store provider. The path lists
 * are static, so whichever Gallery instance Robolectric creates answers query from the latest
 * call. pick drives the app's image picker through a selection and feeds its result back to the
 * calling activity.
 */
package com.dorvofen.app.hapu;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.dorvofen.app.hapu.activity.util.SelectImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's photo gallery for the job tests: small real PNG files, served to the app through a
 * media store (Robolectric has none) that answers image queries with their ids and paths.
 */
public class Gallery extends ContentProvider {

    /**
     * Paths served by query; each call to photos or videos clears and refills its own list.
     */
    private static final List<String> photos = new ArrayList<String>();
    private static final List<String> videos = new ArrayList<String>();

    /** Clips the camera has taken: files of a few bytes, which the media stand-ins play. */
    public static List<String> videos(String... names) throws Exception {
        // A directory named with nanoTime keeps each call's files apart from those of earlier
        // calls.
        File dir = new File(System.getProperty("java.io.tmpdir"), "movies-" + System.nanoTime());
        dir.mkdirs();
        videos.clear();
        for (String name : names) {
            File file = new File(dir, name + ".mp4");
            // Every clip gets the same few fixed bytes.
            java.nio.file.Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            videos.add(file.getPath());
        }
        // Calling photos with no colors empties the photo list while still registering the
        // provider, the permissions and the storage state, so a test that uses videos sees no
        // photos.
        photos();
        return new ArrayList<String>(videos);
    }

    public static List<String> photos(String... colors) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "gallery-" + System.nanoTime());
        dir.mkdirs();
        photos.clear();
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            bitmap.eraseColor(Color.parseColor(colors[i]));
            File file = new File(dir, "photo" + (i + 1) + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            photos.add(file.getPath());
        }
        // Registering under MediaStore.AUTHORITY routes the app's media store queries to this
        // class.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // the user lets the app read the photos, on a phone whose storage is mounted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new ArrayList<String>(photos);
    }

    /**
     * Picks the gallery's picture in the picker that the screen has opened (after the camera's
     * cell, where there is one), confirms, and hands the pick back to the screen.
     */
    public static void pick(Activity caller) throws Exception {
        Intent toGallery = Finger.started(caller);
        // Starts the picker with the exact intent the screen sent, so the picker receives the same
        // extras.
        final SelectImageActivity gallery = Robolectric.buildActivity(SelectImageActivity.class, toGallery).setup().get();
        final ViewGroup grid = gallery.findViewById(R.id.rv_image);
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });
        // With a single photo, the last cell is that photo even when a camera cell comes first.
        Finger.tap(grid.getChildAt(grid.getChildCount() - 1));
        Finger.tap(gallery.findViewById(R.id.btnConfirm));
        // The picker finishes after confirm; waiting for that makes its result code and intent
        // available.
        Finger.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gallery.isFinishing();
            }
        });
        // Delivers the picker's result to the caller as its activity result.
        shadowOf(caller).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Without a projection, the cursor has the id and file path columns.
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        // A URI whose path contains "video" gets the clips; any other URI gets the photos.
        List<String> photos = uri.getPath().contains("video") ? videos : Gallery.photos;
        for (int i = 0; i < photos.size(); i++) {
            // A selection with arguments is treated as a path match on the first argument; any
            // other selection returns every row.
            if (selection != null && args != null && args.length > 0 && !photos.get(i).equals(args[0])) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                // Ids are 1-based list positions: photos("#FF0000", "#00FF00") yields ids 1 and 2
                // with their paths. Columns other than id and path are null.
                row[c] = MediaStore.MediaColumns._ID.equals(columns[c]) ? (Object) (long) (i + 1) : MediaStore.MediaColumns.DATA.equals(columns[c]) ? photos.get(i) : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/png.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts store nothing and return no URI; delete and update change no rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
