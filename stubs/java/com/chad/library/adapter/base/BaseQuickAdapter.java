/*
 * Stand-in for the BaseRecyclerViewAdapterHelper library (com.chad.library.adapter.base),
 * written for this app from its callers. A RecyclerView.Adapter that inflates one row layout,
 * binds each row through convert, routes row and child clicks to single-method listeners, adds a
 * load-more row at the end when a RequestLoadMoreListener is set, and shows the empty view when
 * there are no rows.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_LOAD_MORE = -1;
    private static final int TYPE_EMPTY = -2;

    protected Context mContext;

    private final int mLayoutResId;
    private List<T> mData;
    private View mEmptyView;

    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mRecyclerView;
    private boolean mLoading;
    private boolean mLoadMoreEnd;
    private boolean mLoadMoreFail;

    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * Replaces the rows; load-more starts over.
     */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoading = false;
        mLoadMoreEnd = false;
        mLoadMoreFail = false;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    /**
     * When the load-more row is bound, listener is asked (posted to recyclerView) for the next
     * page; it asks again after loadMoreComplete, after loadMoreFail once the row is tapped, and no
     * more after loadMoreEnd.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mRecyclerView = recyclerView;
    }

    public void loadMoreComplete() {
        mLoading = false;
        if (hasLoadMoreRow()) {
            notifyItemChanged(mData.size());
        }
    }

    public void loadMoreEnd() {
        mLoading = false;
        mLoadMoreEnd = true;
        if (hasLoadMoreRow()) {
            notifyItemChanged(mData.size());
        }
    }

    /**
     * The load-more row shows the failure and asks no more until it is tapped.
     */
    public void loadMoreFail() {
        mLoading = false;
        mLoadMoreFail = true;
        if (hasLoadMoreRow()) {
            notifyItemChanged(mData.size());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    private boolean hasLoadMoreRow() {
        return mLoadMoreListener != null && !mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (mData.isEmpty()) {
            return mEmptyView != null ? 1 : 0;
        }
        return mData.size() + (hasLoadMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.isEmpty()) {
            return TYPE_EMPTY;
        }
        if (position == mData.size()) {
            return TYPE_LOAD_MORE;
        }
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == TYPE_EMPTY) {
            FrameLayout box = new FrameLayout(mContext);
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return createHolder(box);
        }
        if (viewType == TYPE_LOAD_MORE) {
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            TextView tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextSize(14);
            tv.setTextColor(Color.GRAY);
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreFail) {
                        mLoadMoreFail = false;
                        notifyItemChanged(mData.size());
                    }
                }
            });
            return createHolder(tv);
        }
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        final K holder = createHolder(view);
        if (mOnItemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getAdapterPosition());
                }
            });
        }
        return holder;
    }

    /**
     * This stub always builds a plain BaseViewHolder and casts it to K. So an adapter declared
     * with a BaseViewHolder subclass as K gets a ClassCastException once the holder reaches code
     * typed with that subclass, such as its convert. The library instead creates an instance of
     * that subclass by reflection, and falls back to BaseViewHolder only when it cannot.
     */
    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.setAdapter(this);
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_EMPTY) {
            FrameLayout box = (FrameLayout) holder.itemView;
            if (mEmptyView.getParent() != box) {
                box.removeAllViews();
                if (mEmptyView.getParent() != null) {
                    ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
                }
                box.addView(mEmptyView);
            }
        } else if (type == TYPE_LOAD_MORE) {
            ((TextView) holder.itemView).setText(mLoadMoreEnd ? "没有更多数据了" : mLoadMoreFail ? "加载失败，请点我重试" : "正在加载...");
            if (!mLoading && !mLoadMoreEnd && !mLoadMoreFail) {
                mLoading = true;
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadMoreListener.onLoadMoreRequested();
                    }
                });
            }
        } else {
            convert(holder, mData.get(position));
        }
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
