// Stand-in for the MagicIndicator library (not served by Maven Central): the mark under the selected title, given the title views and the selection.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    /**
     * Real indicators get PositionData records, not the title views.
     */
    void onPositionDataProvide(List<View> titleViews);

    void onPageSelected(int position);
}
