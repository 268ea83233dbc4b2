package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Stand-in for the MagicIndicator library: makes the navigator's titles and its indicator.
 */
public abstract class CommonNavigatorAdapter {

    /**
     * The library adapter has notifyDataSetChanged; this one does not, so titles are built only in
     * setAdapter.
     */
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
