/*
 * A LinearLayout subclass adding nothing but the three standard constructors, each passing its
 * arguments unchanged to the parent.
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FamilyMemberInfoView extends LinearLayout {

	public FamilyMemberInfoView(Context context) {
		super(context);
	}

	public FamilyMemberInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FamilyMemberInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
