/*
 * Makes a grid view whose cells in each row are stretched to the tallest cell of that row and
 * whose measured height covers all its rows. After each layout, and whenever scrolling changes the
 * first visible position, setHeights walks the attached children in runs of numColumns and raises
 * the minimum height of each shorter cell. setNumColumns mirrors the column count into a field so
 * setHeights can group children. previousFirstVisible is shared between scrolling and
 * setNumColumns so the same first item stays selected after a column change.
 */
package com.privirix.androidsjb.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
    /**
     * Resource id of an integer column count; zero means none was read, and onConfigurationChanged
     * then reapplies the stored count instead of reloading it.
     */
    private int numColumnsID;
    private int numColumns;

    private int previousFirstVisible;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks for the first attribute named numColumns, stores its resource id and loads that
     * integer into numColumns, stopping at the first match.
     */
    private void init(AttributeSet attrs) {
        int attributeCount;

        if ((attributeCount = attrs.getAttributeCount()) > 0) {
            String attrName;

            for (int i = 0; i < attributeCount; i++) {
                attrName = attrs.getAttributeName(i);

                if (attrName != null && attrName.equals("numColumns")) {
                    // attributes have resource flag (@)
                    this.numColumnsID = attrs.getAttributeResourceValue(i, 1);
                    this.updateColumns();
                    break;
                }
            }
        }
    }

    private void updateColumns() {

        this.numColumns = this
                .getContext()
                .getResources()
                .getInteger(
                        this.numColumnsID);
    }

    @Override
    public void setNumColumns(int numColumns) {

        this.numColumns = numColumns;

        super.setNumColumns(numColumns);

        this.setSelection(this.previousFirstVisible);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        this.setHeights();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        // With no resource id the stored count is reapplied unchanged, which still reruns
        // setSelection on the remembered first position.
        if (this.numColumnsID != 0) this.updateColumns();

        this.setNumColumns(this.numColumns);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        int currentFirstVisible = this.getFirstVisiblePosition();

        if (this.previousFirstVisible != currentFirstVisible) {
            // so this is hit if the user has scrolled the view, and got new
            // cells that need a reset in height

            this.previousFirstVisible = currentFirstVisible;

            this.setHeights();
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Rows are taken as consecutive runs of numColumns attached children. For example, with three
     * columns and child heights 120, 150 and 90, the row maximum is 150, so children 0 and 2 get a
     * minimum height of 150. A row with every height 0 is skipped.
     */
    private void setHeights() {

        if (this.getAdapter() != null) {

            // loop every row

            int i = 0;

            while (i < this.getChildCount()) {

                // note: first i == 0
                // second i == numColumns ...

                int maxHeightInRowOfChildren = 0;

                // loop row's children and find which child
                // is the biggest
                //
                // i to i + numColumn is a single row of the GV

                for (int j = i; j < i + this.numColumns; j++) {
                    View child = this.getChildAt(j);

                    if (child != null
                            && child.getHeight() > maxHeightInRowOfChildren)
                        maxHeightInRowOfChildren = child.getHeight();

                }

                // now we know the maximum child height (row height) of a
                // single row
                // loop's children and set this height

                if (maxHeightInRowOfChildren > 0)
                    for (int j = i; j < i + this.numColumns; j++) {

                        View child = this.getChildAt(j);

                        if (child != null
                                && child.getHeight() != maxHeightInRowOfChildren)
                            child.setMinimumHeight(maxHeightInRowOfChildren);

                    }

                i += this.numColumns;
            }
        }
    }
      /**
       * Measuring with AT_MOST and Integer.MAX_VALUE >> 2 lets the grid report the height of all
       * its rows; the shift keeps the size inside the bits a MeasureSpec leaves for size, below
       * the two mode bits.
       */
      @Override
      public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));
    }

}
