/*
 * Base activity that wires an XListView to pull-to-refresh and a Handler-driven timeout. A
 * subclass first hands its list to initListView and registers a HandlerCallBack. sendStopMessage
 * then schedules STOP_LOADING after mCheckConnectTime ms. If isStopLoad is still true when it
 * arrives, the timeout text is shown, the callback's stopLoad runs, and the list and progress
 * dialog are stopped. A REFRESH message only forwards to the callback's refresh. getDataList,
 * stopLoading and setPullLoadEnable throw IllegalStateException until a list is set.
 */
package cn.com.torvivex.xlistviewrefresh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.torvivex.xlistviewrefresh.view.XListView;

/**
 * <p>基础的使用ListView的,带有下拉刷新和上拉加载的Activity</p>
 * <p>使用前先通过initListView()设置你的XListView</p>
 */

public class BaseListRefreshActivity extends BaseProgressActiviy {

	/**
	 * REFRESH is derived from this as 5002, so the two message codes never collide.
	 */
	protected final int STOP_LOADING = 5001;

	/**
	 * Timeout delay in milliseconds, 5000 by default.
	 */
	protected int mCheckConnectTime = 5 * 1000;

	/**
	 * Read when the timeout message arrives. sendStopMessage sets it true, and a subclass can set
	 * it false once data arrives so the late message does nothing.
	 */
	protected boolean isStopLoad = true;

	protected final int REFRESH = STOP_LOADING + 1;

	protected int REFRESH_TIME = 1000;
	

	private String timeOutMsg = "连接超时,请稍后重试";

	private HandlerCallBack mCallBack;

	private XListView mDataList;
	

	private int allowAmount = 10;

	protected Handler mHandler = new BaseHandler();

	/**
	 * 处理核心逻辑的类,在使用过程中,需要调用{@link BaseListRefreshActivity#setHandlerCallBack(HandlerCallBack)
	 * setHandlerCallBack()}来将回调接口的对象传递进来,否则回调不会被执行
	 * 
	 */
	protected class BaseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The callback's stopLoad runs before the list and dialog are stopped.
			if (msg.what == STOP_LOADING) {
				if (isStopLoad) {
					Toast.makeText(getApplicationContext(), timeOutMsg, Toast.LENGTH_SHORT).show();
					if (mCallBack != null) {
						mCallBack.stopLoad();
					}
					// This throws if initListView was never called.
					stopLoading();
				}
			} else if (msg.what == REFRESH) {
				if (mCallBack != null) {
					mCallBack.refresh();
				}
			}
		}
	}

	/**
	 * 回调接口,在此接口中,回调了两个方法
	 * <p>
	 * {@link HandlerCallBack#refresh() refresh()}方法<br>
	 * 是Handler收到刷新消息的时候回调的方法
	 * </p>
	 * <p>
	 * {@link HandlerCallBack#stopLoad() stopLoad()}方法,<br>
	 * 是当检查超时的时候回调的方法
	 * </p>
	 */
	public interface HandlerCallBack {
		/**
		 * refresh方法回调
		 */
		void refresh();

		/**
		 * StopLoad()方法回调,超时时调用
		 */
		void stopLoad();
	}

	/**
	 * 设置Handler的回调接口的实现类
	 * 
	 * @param mCallBack
	 *            你的回调接口的实现类
	 */
	protected void setHandlerCallBack(HandlerCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 获取ListView,在使用之前,确保已经通过initListView设置了ListView
	 * 
	 * @return 你传递进来的XListView
	 */
	protected XListView getDataList() {
		if (mDataList == null) {
			throw new IllegalStateException("使用获取ListView对象的方法之前,要先设置XListView的对象,请通过initListAndDialog()初始化XListView的对象");
		}
		return mDataList;
	}

	/**
	 * 初始化一个ListView,开启下拉刷新,关闭上拉加载
	 * 
	 * @param ListView
	 *            在布局文件中使用的ListView
	 */
	protected void initListView(XListView ListView) {
		// The field is assigned before the null check, so a null argument also clears any earlier
		// list before the exception.
		this.mDataList = ListView;
		if (mDataList != null) {
			mDataList.setRefreshTime("您还未刷新过");
			mDataList.setPullRefreshEnable(true);
			mDataList.setPullLoadEnable(false);
		} else
			throw new IllegalArgumentException("传递进来的XListView对象不能为null");
	}

	/**
	 * 结束刷新和加载,并关闭进度对话框
	 */
	protected void stopLoading() {
		if (mDataList == null) {
			throw new IllegalStateException("使用停止刷新的方法之前,要先设置XListView的对象,请通过initListAndDialog()初始化XListView的对象");
		}
		progressDialog.dismiss();
		mDataList.stopLoadMore();
		mDataList.stopRefresh();
	}

	/**
	 * 通知Handler,在检查时间之后执行停止加载命令
	 */
	protected void sendStopMessage() {
		// Removing the pending message first restarts the countdown. Repeated calls therefore
		// leave one message, due mCheckConnectTime ms after the last call, and re-arm the guard.
		isStopLoad = true;
		mHandler.removeMessages(STOP_LOADING);
		mHandler.sendEmptyMessageDelayed(STOP_LOADING, mCheckConnectTime);
	}

	/**
	 * 设置检查超时的时间
	 * 
	 * @param checkTime
	 *            自定义的连接超时的时间.
	 */
	protected void setCheckTime(int checkTime) {
		// This only affects the next sendStopMessage; a message already queued keeps its old
		// delay.
		mCheckConnectTime = checkTime;
	}

	/**
	 * 设置超时提示语
	 * 
	 * @param message
	 *            超时提示语
	 */
	protected void setTimeOutMsg(String message) {
		this.timeOutMsg = message;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dropping the pending timeout keeps the toast and stopLoading from running after the
		// activity stops. Queued REFRESH messages are left in place.
		mHandler.removeMessages(STOP_LOADING);
	}

	/**
	 * 设置是否允许上拉加载,记录数大于允许的数量时允许上拉加载
	 * 
	 * @param item_count
	 *            记录数
	 */
	protected void setPullLoadEnable(int item_count) {

		if (mDataList == null) {
			throw new IllegalStateException("使用允许上拉加载的方法之前,要先设置XListView的对象,请通过initListAndDialog()初始化XListView的对象");
		}
		// The comparison is strict, so with the default of 10, a count of 10 disables loading more
		// and 11 enables it.
		if (item_count > allowAmount) {
			mDataList.setPullLoadEnable(true);
		} else {
			mDataList.setPullLoadEnable(false);
		}
	}

	/**
	 * 设置允许上拉加载的记录数界限
	 * 
	 * @param count
	 *            允许上拉加载的记录数界限
	 */
	protected void setAllowAmount(int count) {
		this.allowAmount = count;
	}

}
