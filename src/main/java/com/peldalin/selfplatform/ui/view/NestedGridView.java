/*
 * Grid that measures itself to the full height of its rows, so the parent list shows every cell.
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.widget.GridView;

/**
 * 展开全部高度的GridView，可放在ListView/ExpandableListView的子项中。
 */
public class NestedGridView extends GridView {

    public NestedGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is capped by a huge AT_MOST spec, shifted right by two so the size does not
        // overlap the mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
