/*
 * A HorizontalScrollView that copies each horizontal scroll offset onto one linked view, leaving
 * that view's vertical offset as it was.
 */
package com.renlelia.investigate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动时，把关联的视图滚到同一个横向位置（表头与表体同步）。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
    /**
     * Null until setScrollView is called; scrolling then does nothing extra.
     */
    private View scrollView;

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollView != null) {
            // Only this view drives the link; scrolling the linked view moves this one only if it
            // is wired back the same way.
            scrollView.scrollTo(l, scrollView.getScrollY());
        }
    }
}
