/*
 * Shows one lawyer's question list page by page in a RecyclerView inside a SwipeRefreshLayout,
 * with load-more supplied by BaseQuickAdapter. setLawyerIDAndName must be called before init,
 * since the ID goes into the first request and the name is passed to the detail screen. init runs
 * once the annotated views are bound, wires the adapter and listeners, and requests page 1. A pull
 * refresh replaces the adapter data, any other response appends to it, and failures go through
 * loadFailed, which puts the page number back. A Handler delays the refresh request by 1.5
 * seconds.
 */
package cn.com.torvivex.conghuamobileoffcing.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.activity.LegalConsultingDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.adapter.LawyerInfoFragmentAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.beans.LegalQuestionInfoBean;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/****
 * 律师的法律问答列表
 */

@EFragment(R.layout.fragment_lawyer_online)
public class LawyerInfoFragment1 extends BaseFragment {

    /**
     * Server total from the last successful response; loadMore uses it to find the last page.
     */
    private int mTotalCount;
    private String mLawyerID;
    @ViewById(R.id.rl_lawyerOnline_list)
    RecyclerView mList;
    @ViewById(R.id.sr_lawyerOnline_list)
    SwipeRefreshLayout mRefreshLayout;
    /**
     * Set by the REFRESH message and cleared when its response or failure is handled; chooses
     * replacing over appending.
     */
    private boolean isPullRefresh;
    private LawyerInfoFragmentAdapter mAdapter;
    private String mLawyerName;
    private int mCurPage = 1;//默认进来刷新第一页
    /**
     * Message code that triggers the delayed page-1 reload.
     */
    protected int REFRESH = 650000;
    protected int REFRESH_TIME = 1500;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH) {
                isPullRefresh = true;
                mCurPage = 1;
                getQuestionList();
            }
        }
    };

    /**
     * Runs after the annotated views are injected, so mList and mRefreshLayout are usable here.
     */
    @AfterViews
    void init() {
        mAdapter = new LawyerInfoFragmentAdapter(R.layout.item_lawyer_fragment, mActivity);
        // Load-more requests from the adapter all go through loadMore, which checks the page
        // bounds first.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mList);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {//跳转到问答详情
                // position is passed straight to getItem as the data index.
                LegalQuestionInfoBean item = mAdapter.getItem(position);

                Intent intent = new Intent(mActivity, LegalConsultingDetailActivity_.class);
                intent.putExtra("intent_id", item.getID());
                intent.putExtra("intent_tag", 2);
                intent.putExtra("intent_title", mLawyerName);//跳转问答详情的标题需要问答者
                startActivity(intent);
            }
        });
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(new LinearLayoutManager(mActivity));

        // Places the refresh spinner between 0 and 24 dp from the top, converted to pixels; at
        // density 2 the end is 48 px.
        mRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request is sent by the REFRESH message after REFRESH_TIME, while the spinner
                // keeps running.
                mRefreshLayout.setRefreshing(true);
                mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
            }
        });

        getQuestionList();
    }

    private void getQuestionList() {
        // Builds the query from the current page and lawyer ID, so both must be set before the
        // call.
        String params = String.format(Cmoapi.GET_LEGAL_QUESTION_LIST_PARAMS, mCurPage, mLawyerID);
        String path = Cmoapi.HOST_PORT.concat(Cmoapi.GET_LEGAL_QUESTION_LIST).concat(params);
        LogUtils.logi("path =" + path);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError =" + e.toString());
                if (mRefreshLayout == null) return;   // 界面已销毁
                Toast.makeText(mActivity, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                loadFailed();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.logi("response =" + response);
                if (mRefreshLayout == null) return;   // 界面已销毁
                JSONObject object = JSONObject.parseObject(response);
                boolean isSuccess = object.getBoolean("IsSuccess");
                if (isSuccess) {
                    mTotalCount = object.getInteger("TotalCount");
                    //解析json数组
                    String lstLegalQuestionInfo = object.getString("lstLegalQuestionInfo");
                    // The list arrives as a nested JSON string and is parsed a second time into
                    // beans.
                    List<LegalQuestionInfoBean> legalQuestionInfoBeen = JSONObject.parseArray(lstLegalQuestionInfo, LegalQuestionInfoBean.class);
                    if (isPullRefresh) {
                        mAdapter.setNewData(legalQuestionInfoBeen);
                        isPullRefresh = false;
                        mRefreshLayout.setRefreshing(false);
                    } else {
                        mAdapter.addData(legalQuestionInfoBeen);
                    }
                    //请求完以后获取Item个数
                    int mCurrentCounter = mAdapter.getItemCount() - 1;
                    if (mCurrentCounter < mTotalCount) {
                        mAdapter.loadMoreComplete();
                    } else {
                        mAdapter.loadMoreEnd();
                    }
                    // An empty page replaces the list body with the finished-loading text.
                    if (legalQuestionInfoBeen.isEmpty()) {
                        //没有获取任何问题,则Item为空
                        mAdapter.setEmptyView(getLoadedView());
                    }
                } else {
                    // Shows the server's message text, then rolls back the page as for a network
                    // failure.
                    String message = object.getString("Message");
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    loadFailed();
                }
            }
        });
    }

    /**
     * Builds a centred, full-width text view with 10 dp padding on every side; at density 3 that
     * is 30 px.
     */
    public View getLoadedView() {
        DisplayMetrics metrics = CMOApplication.getMetrics();
        TextView tv = new TextView(mActivity);
        tv.setText("已经全部加载完毕");
        tv.setPadding((int) (metrics.density * 10), (int) (metrics.density * 10), (int) (metrics.density * 10), (int) (metrics.density * 10));
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /**
     * 请求失败:刷新时停止刷新,页码回到列表现有的页数(行数加一行加载更多,每页10条);
     * 加载更多时退回页码,由加载更多行重试
     */
    private void loadFailed() {
        if (isPullRefresh) {
            isPullRefresh = false;
            // Example: 21 items plus the load-more row give (22+8)/10 = 3 pages.
            mCurPage = (mAdapter.getItemCount() + 8) / 10;
            mRefreshLayout.setRefreshing(false);
        } else {
            mCurPage--;
            mAdapter.loadMoreFail();
        }
    }

    private void loadMore() {
        // Same page rule as the total over 10 rounded up: 30 items give 3 pages and 31 give 4. A
        // page past that is stepped back and only a toast is shown.
        mCurPage++;
        if (mTotalCount % 10 != 0 && (mTotalCount / 10 + 1) >= mCurPage) {
            getQuestionList();
        } else if (mTotalCount % 10 == 0 && (mTotalCount / 10) >= mCurPage) {
            getQuestionList();
        } else {
            mCurPage--;
            Toast.makeText(mActivity, R.string.toast_lastpage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only stores the values, which are read when a request is built or an item is clicked, so
     * calling this after init does not reload the list.
     */
    public void setLawyerIDAndName(String lawyerID,String name) {
        mLawyerID = lawyerID;
        mLawyerName = name;
    }
}
