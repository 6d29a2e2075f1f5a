// Stand-in for the CustomRefreshView library (not served by Maven Central): a SwipeRefreshLayout around a RecyclerView with load-more at the end of the list and an empty/error text.
package com.example.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull calls onRefresh; when the list is scrolled to its last row (or its rows do not fill it)
 * while load-more is enabled and nothing is loading, onLoadMore is called once until complete().
 * With no rows, the text of the last setEmptyView / setErrorView shows over the list. Every public
 * method may be called from any thread: off the main thread it is posted to the main looper.
 */
public class CustomRefreshView extends FrameLayout {

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String ERROR_TEXT = "网络异常，下拉刷新重试";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final TextView stateView;
    private volatile OnLoadListener listener;
    private RecyclerView.Adapter adapter;
    private boolean loadMoreEnable = true;
    private boolean loadingMore;
    private String stateText;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateState();
        }
    };

    public CustomRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        stateView = new TextView(context);
        stateView.setTextColor(Color.GRAY);
        stateView.setTextSize(15);
        stateView.setGravity(Gravity.CENTER);
        stateView.setVisibility(GONE);
        addView(stateView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingMore = false;
                OnLoadListener l = listener;
                if (l != null) l.onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy >= 0 && !rv.canScrollVertically(1)) checkLoadMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(final RecyclerView.Adapter adapter) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (CustomRefreshView.this.adapter != null) {
                    CustomRefreshView.this.adapter.unregisterAdapterDataObserver(dataObserver);
                }
                CustomRefreshView.this.adapter = adapter;
                if (adapter != null) adapter.registerAdapterDataObserver(dataObserver);
                recyclerView.setAdapter(adapter);
                updateState();
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreEnable(final boolean enable) {
        onMain(new Runnable() {
            @Override
            public void run() {
                loadMoreEnable = enable;
            }
        });
    }

    /** Shows or hides the refresh spinner; showing it also calls onRefresh, as a pull does. */
    public void setRefreshing(final boolean refreshing) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (refreshing == swipeRefreshLayout.isRefreshing()) return;
                swipeRefreshLayout.setRefreshing(refreshing);
                if (refreshing) {
                    loadingMore = false;
                    OnLoadListener l = listener;
                    if (l != null) l.onRefresh();
                }
            }
        });
    }

    /** Ends a refresh or a load-more. */
    public void complete() {
        onMain(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                loadingMore = false;
                updateState();
            }
        });
    }

    /** The text shown while the list has no rows. */
    public void setEmptyView(final String text) {
        onMain(new Runnable() {
            @Override
            public void run() {
                stateText = text;
                updateState();
            }
        });
    }

    /** Ends loading and shows the error text while the list has no rows. */
    public void setErrorView() {
        onMain(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                loadingMore = false;
                stateText = ERROR_TEXT;
                updateState();
            }
        });
    }

    private void checkLoadMore() {
        OnLoadListener l = listener;
        if (l == null || !loadMoreEnable || loadingMore || swipeRefreshLayout.isRefreshing()) return;
        if (adapter == null || adapter.getItemCount() == 0) return;
        loadingMore = true;
        l.onLoadMore();
    }

    private void updateState() {
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        if (empty && stateText != null) {
            stateView.setText(stateText);
            stateView.setVisibility(VISIBLE);
        } else {
            stateView.setVisibility(GONE);
        }
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
