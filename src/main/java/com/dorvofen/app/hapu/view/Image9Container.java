/*
 * Lays out up to nine images in a grid of three rows, and hides itself when there are none.
 * initView inflates the layout once and collects nine image slots in order, so image i goes to
 * slot i. Each refresh loads the images through the given AsyncLoader and sizes the grid from the
 * screen width minus 40dp. It narrows the grid for one or two images and shows only the rows that
 * hold an image. The context must be an Activity, since refresh casts it to read the screen width.
 */
package com.dorvofen.app.hapu.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class Image9Container extends LinearLayout {
    List<ImageView> imageViewList = new ArrayList<>();
    int dp40;
    LinearLayout contentImageRoot;

    public Image9Container(Context context) {
        super(context);
        initView();
    }

    public Image9Container(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Image9Container(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

        dp40 = ToolUtil.dip2px(getContext(), 40);
        LayoutInflater.from(getContext()).inflate(R.layout.public_image_container_9, this);

        // The order of these adds fixes which slot shows which image: index 0 holds imgIcon1 and
        // index 8 holds imgIcon9.
        imageViewList.add((ImageView) this.findViewById(R.id.imgIcon1));
        imageViewList.add((ImageView) this.findViewById(R.id.imgIcon2));
        imageViewList.add((ImageView) this.findViewById(R.id.imgIcon3));
        imageViewList.add((ImageView) this.findViewById(R.id.imgIcon4));
        imageViewList.add((ImageView) this.findViewById(R.id.imgIcon5));
        imageViewList.add((ImageView) this.findViewById(R.id.imgIcon6));
        imageViewList.add((ImageView) this.findViewById(R.id.imgIcon7));
        imageViewList.add((ImageView) this.findViewById(R.id.imgIcon8));
        imageViewList.add((ImageView) this.findViewById(R.id.imgIcon9));
        contentImageRoot = (LinearLayout) this.findViewById(R.id.contentImageRoot);
    }


    /**
     * Copies the list into an array and delegates; the list must not be null, as its size is read
     * before any check.
     */
    public void refresh(AsyncLoader asyncLoader, List<String> imgs) {
        String[] imgsStr = new String[imgs.size()];
        for (int i = 0; i < imgs.size(); i++) {
            imgsStr[i] = imgs.get(i);
        }
        refresh(asyncLoader, imgsStr);
    }


    public void refresh(AsyncLoader asyncLoader, String[] imgs) {

        // With no images the whole container goes away; slots and row visibility from an earlier
        // call are left as they were.
        if (imgs == null || imgs.length <= 0) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);

        for (int imgNum = 0; imgNum < imgs.length; imgNum++) {
            // Only nine slots exist, so images past the ninth are skipped, and slots past
            // imgs.length are not reloaded.
            if (imgNum < 9) {
                asyncLoader.displayImage(imgs[imgNum], imageViewList.get(imgNum));

            } else {
                break;
            }
        }

        // 设置尺寸
        int idDoWidth = ToolUtil.getScreentWidth((Activity) getContext()) - dp40;
        // The grid starts at the full width, and the three rows are then hidden so each is shown
        // again only if some image index falls in it. For example, a 1080 screen with dp40 at 120
        // gives 960, so each row is 320 high.
        contentImageRoot.getLayoutParams().width = idDoWidth;
        ((LinearLayout) contentImageRoot.getChildAt(0)).setVisibility(View.GONE);
        ((LinearLayout) contentImageRoot.getChildAt(1)).setVisibility(View.GONE);
        ((LinearLayout) contentImageRoot.getChildAt(2)).setVisibility(View.GONE);

        LinearLayout subLinearLayout1 = (LinearLayout) contentImageRoot.getChildAt(0);
        ViewGroup.LayoutParams subLinearLayout1LP = subLinearLayout1.getLayoutParams();
        subLinearLayout1LP.height = idDoWidth / 3;
        // One or two images shrink the grid to one or two cell widths, so 960 becomes 320 or 640;
        // in 960 / 3 * 2 the division happens first.
        if (imgs.length == 1) {
            contentImageRoot.getLayoutParams().width = idDoWidth / 3;
        } else if (imgs.length == 2) {
            contentImageRoot.getLayoutParams().width = idDoWidth / 3 * 2;
        }
        for (int i = 0; i < 3; i++) {
            if (i < imgs.length) {
                ((LinearLayout) contentImageRoot.getChildAt(0)).setVisibility(View.VISIBLE);
                subLinearLayout1.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                // With one or two images, the unused first-row cells collapse so the shown cells
                // fill the narrowed grid.
                if (imgs.length <= 2) {
                    subLinearLayout1.getChildAt(i).setVisibility(View.GONE);
                } else {
                    subLinearLayout1.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }

        // The index carries on from 3 through the second row (3 to 5) and then the third (6 to 8);
        // subtracting the row's start gives the child position.
        int subLinearLayout2I = 3;
        LinearLayout subLinearLayout2 = (LinearLayout) contentImageRoot.getChildAt(1);
        subLinearLayout2.getLayoutParams().height = (ToolUtil.getScreentWidth((Activity) getContext()) - dp40) / 3;
        for (; subLinearLayout2I < 6; subLinearLayout2I++) {
            // Unused cells in the second and third rows stay INVISIBLE so the filled cells keep
            // their column widths. For example, five images show cells 3 and 4, blank cell 5, and
            // leave the third row GONE.
            if (subLinearLayout2I < imgs.length) {
                ((LinearLayout) contentImageRoot.getChildAt(1)).setVisibility(View.VISIBLE);
                subLinearLayout2.getChildAt(subLinearLayout2I - 3).setVisibility(View.VISIBLE);
            } else {
                subLinearLayout2.getChildAt(subLinearLayout2I - 3).setVisibility(View.INVISIBLE);
            }
        }

        LinearLayout subLinearLayout3 = (LinearLayout) contentImageRoot.getChildAt(2);
        subLinearLayout3.getLayoutParams().height = (ToolUtil.getScreentWidth((Activity) getContext()) - dp40) / 3;
        for (; subLinearLayout2I < 9; subLinearLayout2I++) {
            if (subLinearLayout2I < imgs.length) {
                ((LinearLayout) contentImageRoot.getChildAt(2)).setVisibility(View.VISIBLE);
                subLinearLayout3.getChildAt(subLinearLayout2I - 6).setVisibility(View.VISIBLE);
            } else {
                subLinearLayout3.getChildAt(subLinearLayout2I - 6).setVisibility(View.INVISIBLE);
            }
        }
    }

}
