/*
 * Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout), which no registry serves: a
 * container whose load-more state, when enabled, calls the OnLoadMoreListener.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {
    private boolean refreshEnabled = true, loadMoreEnabled = true, loadingMore;
    private OnLoadMoreListener onLoadMoreListener;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * In this stub only this call starts a load: there is no swipe gesture, and the listener runs
     * at once, inside the call.
     */
    public void setLoadingMore(boolean loadingMore) {
        boolean starting = loadingMore && !this.loadingMore;
        this.loadingMore = loadingMore;
        if (starting && loadMoreEnabled && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }
}
