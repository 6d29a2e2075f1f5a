// Stand-in for the MagicIndicator library (not served by Maven Central): a title in the strip, told when its page is selected or not.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The real interface also has onEnter and onLeave.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
