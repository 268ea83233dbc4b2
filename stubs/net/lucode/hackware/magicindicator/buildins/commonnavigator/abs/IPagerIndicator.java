package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the MagicIndicator library: the line that follows the current title.
 */
public interface IPagerIndicator {

    /**
     * Takes the title views directly, unlike the library, whose indicator is given position data.
     */
    void onPageScrolled(List<View> titles, int position, float positionOffset);
}
