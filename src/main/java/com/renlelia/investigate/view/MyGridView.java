/*
 * A GridView that measures to the full height of its content, so every row is laid out instead of
 * only those that fit.
 */
package com.renlelia.investigate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 菜单网格：按内容撑开高度，全部单元格都显示出来。
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size that still fits in the bits below MeasureSpec's two mode
        // bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
