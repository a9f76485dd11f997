// Stand-in for hongyang's flowlayout-lib (not served here): the frame TagFlowLayout puts around
// each view its adapter makes (that view is child 0).
package com.zhy.view.flowlayout;

import android.content.Context;
import android.widget.FrameLayout;

public class TagView extends FrameLayout {
    public TagView(Context context) {
        super(context);
    }
}
