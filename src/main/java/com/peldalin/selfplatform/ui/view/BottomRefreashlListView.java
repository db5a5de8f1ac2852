/*
 * An ExpandableListView that asks for the next page when it is scrolled to the end. A footer is
 * added once and driven by FooterProxy, whose state (idle, loading, retry or end) controls
 * loading. onScroll schedules a load only while idle, and the posted runnable checks for idle
 * again and switches to loading before calling onRefresh. The caller ends each load with
 * refreshComplete (back to idle), showReTry (a footer tap loads again) or showEndMsg (no further
 * loads, since the state stays non-idle).
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;

/**
 * 滑到底部自动加载下一页的ExpandableListView。列表底部的footer显示“加载中”、“加载失败，点击重试”或“已全部加载”，
 * 由getFooterProxy()控制；加载完成一页后调用refreshComplete()。
 */
public class BottomRefreashlListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mOnRefreshListener;
    private final FooterProxy mFooterProxy;

    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Idle is checked again here because the state may have changed between posting and
            // running, for example when a retry tap already started a load.
            if (mOnRefreshListener != null && mFooterProxy.mState == FooterProxy.STATE_IDLE) {
                mFooterProxy.showLoading();
                mOnRefreshListener.onRefresh();
            }
        }
    };

    public BottomRefreashlListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footer = LayoutInflater.from(context).inflate(R.layout.layout_bottom_refresh_footer, this, false);
        // Added in the constructor, before any adapter is set. With null data and isSelectable
        // false, the footer can't be selected as an item.
        addFooterView(footer, null, false);
        // The proxy hides the footer at once, so it takes no space until a state is shown.
        mFooterProxy = new FooterProxy(footer);
        // The list listens to its own scroll. Another setOnScrollListener call would replace this
        // listener and stop automatic loading.
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /** true：正在加载下一页，footer显示加载中；false：回到空闲状态。 */
    public void isNeedRefresh(boolean needRefresh) {
        if (needRefresh) {
            // Shows loading without calling onRefresh, for a load the caller starts itself. While
            // it shows, scroll-triggered loads are blocked.
            mFooterProxy.showLoading();
        } else {
            mFooterProxy.hideAllViews();
        }
    }

    /** 一页加载完成，之后滑到底部可再加载下一页。 */
    public void refreshComplete() {
        // Same as isNeedRefresh(false): the footer hides and its state returns to idle.
        mFooterProxy.hideAllViews();
    }

    public FooterProxy getFooterProxy() {
        return mFooterProxy;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // 有数据、footer已露出且空闲时加载下一页；在布局过程中回调，所以post出去
        if (mOnRefreshListener != null && adapter != null && adapter.getGroupCount() > 0
                && mFooterProxy.mState == FooterProxy.STATE_IDLE
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The pending runnable is removed before posting, so repeated onScroll calls in one
            // pass leave at most one load waiting.
            removeCallbacks(mRefreshRunnable);
            post(mRefreshRunnable);
        }
    }

    /**
     * 列表底部footer的状态。
     */
    public class FooterProxy {
        static final int STATE_IDLE = 0;
        static final int STATE_LOADING = 1;
        static final int STATE_RETRY = 2;
        static final int STATE_END = 3;

        private final View mContainer;
        private final View mProgress;
        private final TextView mText;
        /**
         * Package-private so the outer class can read it directly.
         */
        int mState = STATE_IDLE;

        FooterProxy(View footer) {
            mContainer = footer.findViewById(R.id.bottom_refresh_footer_container);
            mProgress = footer.findViewById(R.id.bottom_refresh_footer_progress);
            mText = (TextView) footer.findViewById(R.id.bottom_refresh_footer_text);
            mContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the retry state reacts to taps. Taps while loading or at the end do
                    // nothing.
                    if (mState == STATE_RETRY && mOnRefreshListener != null) {
                        showLoading();
                        mOnRefreshListener.onRefresh();
                    }
                }
            });
            hideAllViews();
        }

        void showLoading() {
            show(STATE_LOADING, R.string.bottom_refresh_loading, true);
        }

        public void showReTry() {
            show(STATE_RETRY, R.string.bottom_refresh_retry, false);
        }

        public void showEndMsg() {
            show(STATE_END, R.string.bottom_refresh_end, false);
        }

        public void hideAllViews() {
            mState = STATE_IDLE;
            // The footer is GONE while idle, so it shows only in a non-idle state.
            mContainer.setVisibility(View.GONE);
        }

        private void show(int state, int textId, boolean progress) {
            mState = state;
            mText.setText(textId);
            mProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
    }
}
