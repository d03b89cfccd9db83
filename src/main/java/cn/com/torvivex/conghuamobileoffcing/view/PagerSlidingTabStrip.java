/*
 * A horizontally scrolling row of text tabs kept in step with a ViewPager. setViewPager registers
 * a PageListener and builds one TextView per adapter page from its title. As the pages move, the
 * listener records the left page and the scroll fraction, scrolls the strip to keep the current
 * tab centred, redraws, and forwards each callback to an optional delegate. onDraw slides an
 * indicator bar from the current tab toward the next by that fraction and draws dividers between
 * tabs. The settled page's tab gets the selected text colour. Each style setter reapplies its own
 * change by restyling, redrawing or rebuilding the tabs.
 */
package cn.com.torvivex.conghuamobileoffcing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager联动的滑动标签栏:标签取自页面标题,当前标签下方显示指示条,点击标签切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    /**
     * Receives every pager callback after the strip has handled it, so callers see page changes
     * without adding their own listener to the pager.
     */
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    /**
     * mCurrentPosition is the page at the left of an ongoing scroll, and mCurrentPositionOffset is
     * the fraction from 0 to 1 scrolled toward the next page; together they place the indicator.
     * mSelectedPosition changes only in onPageSelected and drives the text colour.
     */
    private int mCurrentPosition = 0;
    private float mCurrentPositionOffset = 0f;
    private int mSelectedPosition = 0;

    /**
     * Read only when tabs are built, so changing it later requires a rebuild.
     */
    private boolean mShouldExpand = false;
    private int mTextColor = Color.parseColor("#666666");
    private int mSelectedTextColor = Color.parseColor("#0B9AFF");
    private int mTextSize;
    private int mTabPadding;
    private Typeface mTypeface = null;
    private int mTypefaceStyle = Typeface.NORMAL;

    private int mIndicatorColor = Color.parseColor("#0B9AFF");
    private int mIndicatorHeight;
    private int mDividerColor = Color.parseColor("#1A000000");
    private int mDividerWidth;
    private int mDividerPadding;

    private Paint mRectPaint;
    private Paint mDividerPaint;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets the tab container stretch to the strip's width when the tabs are
        // narrower, which expanded tabs need in order to share that width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator and dividers are drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        float density = context.getResources().getDisplayMetrics().density;
        // 15sp is converted to pixels once here; updateTabStyles therefore passes COMPLEX_UNIT_PX
        // so the size is not scaled a second time.
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics());
        mTabPadding = (int) (16 * density);
        mIndicatorHeight = (int) (3 * density);
        // Kept at least 1 pixel, so the dividers stay visible on low-density screens.
        mDividerWidth = Math.max(1, (int) density);
        mDividerPadding = (int) (12 * density);

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint = new Paint();
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setStrokeWidth(mDividerWidth);
    }

    /**
     * 绑定ViewPager,按其页面标题生成标签
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new PageListener());
        // The pager must already have its adapter, because notifyDataSetChanged reads it and its
        // page titles.
        notifyDataSetChanged();
    }

    /**
     * 页面切换的监听,由标签栏转发
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    private void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so a changed page count or changed titles appear. A null
        // title becomes an empty tab.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        // Both positions start at the pager's current item, so the indicator and the highlight
        // begin on the shown page even when it is not the first.
        mCurrentPosition = mPager.getCurrentItem();
        mSelectedPosition = mCurrentPosition;
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab captures its own position, so tapping it selects that page; the
                // selection then comes back through PageListener to move the indicator.
                mPager.setCurrentItem(position);
            }
        });
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        // Expanded tabs get width 0 and weight 1, so they split the strip's width equally.
        // Otherwise each tab is as wide as its text plus mTabPadding on both sides.
        LinearLayout.LayoutParams lp = mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mTabsContainer.addView(tab, position, lp);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // Font, size and colour are reapplied to every tab, so one call after any style change
            // or selection brings all tabs up to date.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTypeface(mTypeface, mTypefaceStyle);
            tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
        }
    }

    /**
     * 滚动标签栏,使当前标签可见
     */
    private void scrollToChild(int position, int offset) {
        // Example: with a strip 1080 pixels wide and a tab at left 600 that is 300 wide, offset 0
        // gives 600 − (1080 − 300) / 2 = 210. This puts the tab's centre at the strip's centre.
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        int newScrollX = tab.getLeft() + offset;
        // The first tab at rest is scrolled to its own left edge instead of being centred, which
        // keeps the strip at its start.
        if (position > 0 || offset > 0) {
            newScrollX -= (getWidth() - tab.getWidth()) / 2;
        }
        // HorizontalScrollView clamps scroll values outside its range, so negative results or
        // results past the end are acceptable.
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = mTabsContainer.getChildCount();
        if (tabCount == 0) {
            return;
        }
        int height = getHeight();

        //当前标签下的指示条,滑动时在相邻标签间移动
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Example: with the current tab spanning 0–200, the next spanning 200–500 and a fraction
        // of 0.25, left = 0.25·200 + 0.75·0 = 50 and right = 0.25·500 + 0.75·200 = 275. The bar
        // both moves and resizes between the tabs. On the last tab there is no next one, so the
        // bar stays put.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < tabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        mRectPaint.setColor(mIndicatorColor);
        // The bar sits on the strip's bottom edge and is mIndicatorHeight pixels tall.
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);

        //标签之间的分割线
        mDividerPaint.setColor(mDividerColor);
        // A divider goes after every tab except the last, inset by mDividerPadding from the top
        // and the bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    /**
     * Added to the pager by setViewPager. It is the only path that moves the indicator and updates
     * the highlight.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // The pixel offset scales the page fraction by the current tab's width, so the
                // strip scrolls in step with a drag.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            // onDraw reads the position fields just set, so a redraw is needed for the bar to
            // follow.
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The highlight follows the selected page, not the scroll position, so it switches
            // only once the pager settles on a page.
            mSelectedPosition = position;
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling ends, the strip snaps to the current item with no fraction, so it
            // rests with the settled tab centred.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Tabs are rebuilt only when a pager is already bound; before that, the flag takes effect when
     * setViewPager builds the tabs.
     */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        if (mPager != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Applied immediately to the existing tabs; tabs built later pick it up through
     * updateTabStyles.
     */
    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        updateTabStyles();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        mIndicatorHeight = heightPx;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
        updateTabStyles();
    }
}
