/*
 * Expandable list that measures itself to the full height of its rows, so the parent list it sits
 * in shows all of it.
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * 展开全部高度的ExpandableListView，可放在另一个列表的子项中。
 */
public class NestedExpandableListView extends ExpandableListView {

    public NestedExpandableListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size makes the list measure all its rows; the shift by two
        // keeps the size clear of the two top bits, which hold the spec's mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
