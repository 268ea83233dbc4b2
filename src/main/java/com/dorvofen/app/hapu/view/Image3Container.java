/*
 * Shows up to three thumbnails from URLs in one row and sizes the row by image count. A count of
 * the images beyond three goes in txtMore. Each URL gets a resize query parameter asking for
 * 200-pixel-wide images. The list overload copies into an array and delegates.
 */
package com.dorvofen.app.hapu.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class Image3Container extends LinearLayout {
    public Image3Container(Context context) {
        super(context);
        initView();
    }

    public Image3Container(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Image3Container(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    LinearLayout contentImageRoot;
    int          dp40;
    TextView     txtMore;

    /**
     * The order of these adds matches the index used by refresh's load loop.
     */
    private void initView() {
        dp40 = ToolUtil.dip2px(getContext(), 40);
        LayoutInflater.from(getContext()).inflate(R.layout.public_image_container_3, this);
        imageViewList.add((ImageView) findViewById(R.id.imgIcon1));
        imageViewList.add((ImageView) findViewById(R.id.imgIcon2));
        imageViewList.add((ImageView) findViewById(R.id.imgIcon3));
        contentImageRoot = (LinearLayout) findViewById(R.id.contentImageRoot);
        txtMore = (TextView) findViewById(R.id.txtMore);
    }

    List<ImageView> imageViewList = new ArrayList<>();

    public void refresh(AsyncLoader asyncLoader, List<String> imageUrls) {
        // The list must be non-null; only the array overload handles null.
        String[] arrs = new String[imageUrls.size()];
        for (int i = 0; i < imageUrls.size(); i++) {
            arrs[i] = imageUrls.get(i);
        }

        refresh(asyncLoader, arrs);
    }

    /**
     * -1 means the width is computed on the first refresh as screen width minus 40 dp and then
     * kept for later calls.
     */
    int maxWidth = -1;

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void refresh(AsyncLoader asyncLoader, String[] imageUrls) {

        // Null or empty input hides the whole view; a later call with images shows it again.
        if (imageUrls == null || imageUrls.length <= 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        for (int i = 0; i < imageUrls.length; i++) {
            if (i >= 3) {
                break;
            }
            // Only the first three URLs are loaded.
            asyncLoader.displayImage(imageUrls[i] + "?x-oss-process=image/resize,w_200", imageViewList.get(i));
        }
        txtMore.setVisibility(View.GONE);

        if (maxWidth == -1) {
            // The context must be an Activity.
            maxWidth = ToolUtil.getScreentWidth(((Activity) getContext())) - dp40;
        }
        contentImageRoot.getLayoutParams().width = maxWidth;

        // The row is hidden here and shown again in the loop below, which always happens because
        // at least one URL is present at this point.
        contentImageRoot.getChildAt(0).setVisibility(GONE);
        // 如果只有一张图，就显示大图
        LinearLayout line = (LinearLayout) contentImageRoot.getChildAt(0);
        ((View) contentImageRoot.getParent()).getLayoutParams().height = maxWidth / 3;
        // Height defaults to one third of the width. For maxWidth 900: three images give 900 by
        // 300, two give a 600-wide row, and one gives 900 by 600.
        if (imageUrls.length == 1) {
            contentImageRoot.getLayoutParams().width = maxWidth;
            ((View) contentImageRoot.getParent()).getLayoutParams().height = maxWidth / 3 * 2;
        } else if (imageUrls.length == 2) {
            contentImageRoot.getLayoutParams().width = maxWidth / 3 * 2;

        }

        for (int i = 0; i < 3; i++) {
            if (i < imageUrls.length) {
                contentImageRoot.getChildAt(0).setVisibility(VISIBLE);
                line.getChildAt(i).setVisibility(VISIBLE);
            } else {
                // With one or two images the unused cells are GONE, so the shown cells share the
                // narrower row.
                if (imageUrls.length <= 2) {
                    line.getChildAt(i).setVisibility(GONE);
                } else {
                    line.getChildAt(i).setVisibility(INVISIBLE);
                }
            }
        }

        // With more than three images the extra count is shown; for example, 5 URLs show "2".
        if (imageUrls.length - 3 > 0) {
            txtMore.setVisibility(VISIBLE);
            txtMore.setText("" + (imageUrls.length - 3));
        }
    }
}
