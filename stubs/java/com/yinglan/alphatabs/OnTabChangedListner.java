// Stand-in for the AlphaTabs library (not served by Maven Central): told the index of the newly selected tab.
package com.yinglan.alphatabs;

public interface OnTabChangedListner {
    void onTabSelected(int tabNum);
}
