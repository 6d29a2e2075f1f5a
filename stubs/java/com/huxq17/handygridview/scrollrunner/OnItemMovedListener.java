// Stand-in for the HandyGridView library (not served by Maven Central): the adapter contract for moved items.
package com.huxq17.handygridview.scrollrunner;

public interface OnItemMovedListener {

    void onItemMoved(int from, int to);

    boolean isFixed(int position);
}
