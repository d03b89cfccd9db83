/*
 * A ListView with pull-to-refresh and load-more. initWithContext inflates the header and footer
 * and adds them to the list. onTouchEvent grows the header container's height with the finger
 * while the list is at the top; on release it either starts a refresh or collapses the header.
 * onScrollStateChanged starts a load-more when scrolling stops on the last row. The two busy flags
 * block a second refresh or load until the caller ends it with stopRefresh or stopLoadMore.
 */
package cn.com.torvivex.xlistviewrefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;

/**
 * <p>带有下拉刷新和上拉加载的ListView</p>
 * <p>位置0为下拉刷新的头部,数据之后为加载更多的尾部</p>
 * <p>头部下拉超过其高度后松开,回调{@link IXListViewListener#onRefresh()};
 * 允许上拉加载时,点击尾部或滑动到尾部回调{@link IXListViewListener#onLoadMore()}</p>
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 下拉距离与头部显示高度的比例
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no touch is being tracked. It is reset on release and seeded again from the next
	 * event.
	 */
	private float mLastY = -1;

	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Height of the header content as given in its layout, so the layout must give a fixed height.
	 * Pulling the container past this height arms a refresh, and a running refresh holds the
	 * container at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 尾部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// The list listens to its own scrolling so that it can start a load-more when scrolling
		// stops at the end.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContainer = (LinearLayout) header.findViewById(R.id.xlistview_header_container);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		// The header is added first, so it is list position 0 and every data row is shifted by
		// one.
		addHeaderView(header);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		addFooterView(mFooterView);
		// Load-more starts disabled, which hides the footer content until a caller enables it.
		setPullLoadEnable(false);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the content but keeps its layout size.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否允许上拉加载,不允许时隐藏尾部
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling load-more also clears a busy flag left over from before, so the footer
			// shows its idle hint and accepts taps again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterLoading(false);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			// GONE removes the content from layout, leaving only the footer's empty frame.
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	/**
	 * 结束刷新,收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The header collapses only while a refresh is running, so a stray call with no
			// refresh in progress has no effect.
			setVisibleHeaderHeight(0);
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	/**
	 * 设置头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getVisibleHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeaderHeight(int height) {
		// A negative height, which an upward drag can produce, is clamped to 0 so the header never
		// goes below fully collapsed.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
		// The hint and spinner are chosen on every height change, so the text switches as soon as
		// the pull crosses mHeaderViewHeight.
		if (mPullRefreshing) {
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在刷新...");
		} else {
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(height > mHeaderViewHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// The flag is set before the resize, so the header shows the spinner and the refreshing
		// text instead of a pull hint.
		setVisibleHeaderHeight(mHeaderViewHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setText(loading ? "正在加载..." : "查看更多");
	}

	private void startLoadMore() {
		// Ignores calls while loading is disabled or a load is already running, so a tap and a
		// scroll stop cannot request the same page twice.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position when tracking starts on an event other than a down, so the first move
		// does not measure from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header reacts only at the top of the list. Example: a 90-pixel drag adds 90
				// / 1.8 = 50 pixels of header. Once the header is open, upward drags shrink it
				// again.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (getVisibleHeaderHeight() > 0 || deltaY > 0)) {
					// 在顶部下拉,头部随手指显示
					setVisibleHeaderHeight((int) (getVisibleHeaderHeight() + deltaY / OFFSET_RADIO));
					// Keeps position 0 pinned while the header grows, so the list does not scroll
					// underneath the finger.
					setSelection(0);
				}
				break;
			default:
				// 松开
				mLastY = -1;
				// Up, cancel and every other action end the drag. Release is judged only at the
				// top and when no refresh is already running.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
					// A header pulled past its full height starts a refresh; a shorter pull
					// springs back to 0.
					if (getVisibleHeaderHeight() > mHeaderViewHeight) {
						startRefresh();
					} else {
						setVisibleHeaderHeight(0);
					}
				}
				break;
		}
		// The event always reaches the ListView as well, so normal scrolling and item taps keep
		// working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停止时尾部可见则加载更多
		if (scrollState == SCROLL_STATE_IDLE && !mPullRefreshing
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer, so the last position is the footer row
			// itself. startLoadMore ignores the call when loading is disabled or already in
			// progress.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
