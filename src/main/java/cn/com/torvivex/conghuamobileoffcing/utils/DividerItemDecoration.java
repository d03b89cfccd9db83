/*
 * Draws a light grey separator below every child of a RecyclerView. getItemOffsets reserves
 * mDividerSize pixels under each item, and onDraw fills exactly that strip, spanning the list's
 * width inside its left and right padding.
 */
package cn.com.torvivex.conghuamobileoffcing.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView的分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Thickness in pixels, used both for the space reserved under each item and for the drawn
     * strip. It is never below 1: density 2.75 truncates to 2, while density 0.75 truncates to 0
     * and is raised to 1.
     */
    private final int mDividerSize;
    private final Paint mPaint;

    /**
     * @param context 上下文
     * @param orientation 列表方向,只画竖向列表(LinearLayoutManager.VERTICAL)的分割线
     */
    public DividerItemDecoration(Context context, int orientation) {
        mDividerSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#E5E5E5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom edge gets space, so the last item also gets a divider beneath it.
        outRect.set(0, 0, 0, mDividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Start below the child's bottom margin, because the decoration inset lies outside the
            // margins; this places the strip in the reserved gap instead of over the child.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), top + mDividerSize, mPaint);
        }
    }
}
