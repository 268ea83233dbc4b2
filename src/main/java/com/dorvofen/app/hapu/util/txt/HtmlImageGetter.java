/*
 * Supplies the images for HTML shown in a TextView. Each source gets a placeholder drawable back
 * at once, while an AsyncTask loads the real bitmap from an http URL or a local file path. On
 * success the bitmap becomes level 1 of that same LevelListDrawable and the drawable switches to
 * it. The TextView's text is then set again so it redraws. The context must be an Activity,
 * because the screen width read through it sizes every image.
 */
package com.dorvofen.app.hapu.util.txt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter{
    Context context;
    TextView mtvActNewsContent;

    public HtmlImageGetter(Context context, TextView mtvActNewsContent) {
        this.context = context;
        this.mtvActNewsContent = mtvActNewsContent;
    }

    public Drawable getDrawable(String source) {
        LevelListDrawable drawable = new LevelListDrawable();
        int screentWidth = ToolUtil.getScreentWidth((Activity) context);
        // Example: a 1080-pixel-wide screen gives 1080 / 4.5 = 240, so the placeholder is 240 by
        // 240.
        int size = (int) (new Double(screentWidth) / 4.5);
        drawable.addLevel(0, 0, context.getResources().getDrawable(R.drawable.default_image_01));
        drawable.setBounds(0, 0, size, size);
        // params[0] is the source string and params[1] this drawable, and the order must match the
        // casts in doInBackground.
        new LoadImage().execute(source, drawable);
        return drawable;
    }

    class LoadImage extends AsyncTask<Object, Void, Bitmap> {
        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... params) {
            String source = (String) params[0];
            mDrawable = (LevelListDrawable) params[1];
            try {
                // Sources starting with http are fetched over the network and anything else is
                // opened as a file path; any failure returns null, so onPostExecute leaves the
                // placeholder showing.
                if (source.startsWith("http")) {
                    InputStream is = new URL(source).openStream();
                    return BitmapFactory.decodeStream(is);
                } else {
                    return BitmapFactory.decodeStream(new FileInputStream(source));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                mDrawable.addLevel(1, 1, d);
                mDrawable = getDrawableAdapter(context,mDrawable,bitmap.getWidth(),bitmap.getHeight());
                mDrawable.setLevel(1);
                // re-set the text so the TextView redraws with the loaded image
                mtvActNewsContent.invalidate();
                CharSequence t = mtvActNewsContent.getText();
                mtvActNewsContent.setText(t);
            }
        }

        public LevelListDrawable getDrawableAdapter(Context context, LevelListDrawable d , int width, int height ) {
            //计算所需的大小
            int screentWidth = ToolUtil.getScreentWidth((Activity) context);
            int size = (int) (new Double(screentWidth)/4.5);

            d.setBounds(0, 0, size, size);
            return d;
        }
    }
}
