package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Stand-in for the MagicIndicator library: a title that shows the selected or normal colour, bold
 * when selected if asked.
 */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    protected int mNormalColor;
    protected int mSelectedColor;
    private boolean selectBold;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    /**
     * The library has no setter like this. Its onSelected only changes the text colour, so the
     * bold typeface comes from this stub.
     */
    public void setSelectBold(boolean selectBold) {
        this.selectBold = selectBold;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
        if (selectBold) {
            setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
        setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }
}
