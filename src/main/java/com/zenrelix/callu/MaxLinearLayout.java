/*
 * LinearLayout that caps its measured width and height at sizes given in layout attributes. The
 * constructor reads the caps once, and onMeasure shrinks the incoming measure specs before
 * LinearLayout measures its children.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MaxLinearLayout extends LinearLayout {
    /**
     * Integer.MAX_VALUE means no cap, and it stays that way when the attribute is absent.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public MaxLinearLayout(Context mContext, AttributeSet attrsAll) {
        super(mContext, attrsAll);

        TypedArray a = getContext().obtainStyledAttributes(
                attrsAll,
                ThemeAttrIds.ATTRS_EXTRA);

        // Index 1 of ThemeAttrIds.ATTRS_EXTRA gives the width cap and index 0 the height cap, so
        // these reads must follow the order of that array.
        maxWidth = a.getDimensionPixelSize(1, Integer.MAX_VALUE);
        maxHeight = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        // Only lowers the size and keeps the parent's mode. With maxWidth 300, an AT_MOST 500 spec
        // becomes AT_MOST 300, while an offered 200 is left unchanged.
        if (maxWidth > 0 && maxWidth < widthSize) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
        }

        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        if (maxHeight > 0 &&  maxHeight < heightSize) {
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
