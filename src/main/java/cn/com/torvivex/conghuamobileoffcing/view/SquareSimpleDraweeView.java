/*
 * A Drawee image view that is always as tall as it is wide. After the normal measure pass it
 * replaces the measured height with the measured width.
 */
package cn.com.torvivex.conghuamobileoffcing.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 宽高相等的SimpleDraweeView,高度取宽度
 */
public class SquareSimpleDraweeView extends SimpleDraweeView {

    public SquareSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
