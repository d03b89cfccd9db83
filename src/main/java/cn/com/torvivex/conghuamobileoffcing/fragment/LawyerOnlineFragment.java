/*
 * Shows one paged list from the GetLawyerOnlineInfo endpoint, ten rows per page. The kind of list
 * is the type number set before the views are injected, and the filter is a search string. The
 * first page loads in init; pull-to-refresh and a SearchLawyerOnlineEvent both post a delayed
 * REFRESH message whose handler resets to page 1 and refetches, and the adapter's load-more
 * callback fetches the next page. getLawyerOnline's callback replaces the rows on a refresh or
 * appends them otherwise, and loadFailed winds the page counter back so mCurPage keeps naming the
 * last page shown.
 */
package cn.com.torvivex.conghuamobileoffcing.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import cn.com.torvivex.conghuamobileoffcing.activity.LawyerInfoActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.LegalConsultingDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkPlanDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.activity.WorkRecordDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.adapter.LawyerOnlineAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.LawyerOnlineBean;
import cn.com.torvivex.conghuamobileoffcing.eventbus.SearchLawyerOnlineEvent;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 律师在线fragment
 */


@EFragment(R.layout.fragment_lawyer_online)
public class LawyerOnlineFragment extends BaseFragment {

    @ViewById(R.id.rl_lawyerOnline_list)
    RecyclerView mList;
    @ViewById(R.id.sr_lawyerOnline_list)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Built in init with the type current at that moment, so a type set after the views are
     * injected reaches requests and clicks but not the adapter.
     */
    private LawyerOnlineAdapter mAdapter;

    //搜索内容
    private String mSearchContent = "";
    /*
     * usertype 需要接收的type
     * 	0 :律师
     *	1 :法律咨询
     *	2 :工作规划
     *	3 :工作总结
     */
    private int mType = -1;
    /**
     * Page last requested; loadMore raises it before the request and loadFailed lowers it again,
     * so after a failure the next scroll asks for the same page.
     */
    private int mCurPage = 1;
    /**
     * Total row count from the latest successful response; it stays zero until one arrives, so a
     * load more before that ends the list with the last-page toast.
     */
    private int mTotalCount;
    /**
     * True from the REFRESH message until its response or failure; it tells the callback to
     * replace the rows instead of appending, and tells loadFailed which way to roll the page back.
     */
    private boolean isPullRefresh;

    private List<LawyerOnlineBean> keepDataList;

    /**
     * The what code of the delayed refresh message; pull-to-refresh waits REFRESH_TIME and a
     * search waits SEARCH_REFRESH_TIME, both in milliseconds, before the handler refetches.
     */
    protected int REFRESH = 650000;
    protected int REFRESH_TIME = 1000;
    protected int SEARCH_REFRESH_TIME = 500;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy, so the subscriber below receives search events
        // for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    /**
     * 刷新的Handler
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Both refresh paths land here: page 1 plus the flag makes the response replace the
            // list rather than append to it.
            if (msg.what == REFRESH) {
                isPullRefresh = true;
                mCurPage = 1;

                //调用抓取数据
                getLawyerOnline();
            }
        }

        ;
    };

    /**
     * Affects only requests and clicks after the call; the adapter keeps the type it was given in
     * init.
     */
    public void setLawyerType(int type) {
        this.mType = type;
    }

    /**
     * Takes effect on the next request and does not start one itself, unlike the search event.
     */
    public void setSearchContent(String searchContent) {
        this.mSearchContent = searchContent;
    }

    @AfterViews
    void init() {

        LogUtils.logi("调用了AfterViews");

        keepDataList = new ArrayList<>();

        mAdapter = new LawyerOnlineAdapter(R.layout.item_lawyer_online, mActivity, mType);

        // Fired by the adapter when the list reaches its load-more row; mList is passed so the
        // adapter can watch that list.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mList);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LawyerOnlineBean item = mAdapter.getItem(position);

                // Type 0 rows open by lawyer ID and name, and types 1 to 3 by their data ID; any
                // other type, such as the default -1, leaves a click without effect.
                switch (mType) {
                    case 0:
                        //进入律师详情页
                        Intent intent = new Intent(mActivity, LawyerInfoActivity_.class);
                        intent.putExtra("intent_id", item.getLawyerID());
                        intent.putExtra("intent_title", item.getName());
                        startActivity(intent);

                        break;
                    case 1:
                        //进入法律咨询详情页
                        Intent intent2 = new Intent(mActivity, LegalConsultingDetailActivity_.class);
                        intent2.putExtra("intent_id", item.getDataID());
                        // Only the consulting screen receives a tag, fixed here at 2.
                        intent2.putExtra("intent_tag",2);
                        startActivity(intent2);

                        break;
                    case 2:
                        //进入工作计划详情页
                        Intent intent3 = new Intent(mActivity, WorkPlanDetailActivity_.class);
                        intent3.putExtra("intent_id", item.getDataID());
                        startActivity(intent3);

                        break;
                    case 3:
                        //进入工作总结详情页
                        Intent intent4 = new Intent(mActivity, WorkRecordDetailActivity_.class);
                        intent4.putExtra("intent_id", item.getDataID());
                        startActivity(intent4);
                        break;
                }

            }
        });

        //设置适配器
        mList.setAdapter(mAdapter);

        //设置布局管理器
        mList.setLayoutManager(new LinearLayoutManager(mActivity));

        //设置下拉刷新
        mRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        // The spinner turned on here goes off only when a refresh response succeeds or loadFailed
        // runs.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.setRefreshing(true);
                mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
            }
        });

        // First load: isPullRefresh is false and mCurPage is 1, so page 1 is appended to the empty
        // adapter.
        getLawyerOnline();

    }

    /**
     * 获取律师在线数据
     */
    private void getLawyerOnline() {
        // The search text is URI-encoded so spaces and non-ASCII characters survive the query
        // string; a type of -1 is sent as is if none was set.
        String params = String.format("?userID=%s&type=%d&searchContent=%s&currentPageIndex=%d", MyConfig.userID, mType, Uri.encode(mSearchContent), mCurPage);
        String path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/GetLawyerOnlineInfo").concat(params);
        LogUtils.logi("path =" + path);

        OkHttpUtils.get().url(path).build()
                .execute(new StringCallback() {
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

                        // A failed request reports IsSuccess false with a Message for the toast;
                        // on success TotalCount and lstLawyerOnlineInfo hold the total and this
                        // page's rows.
                        JSONObject object = JSONObject.parseObject(response);
                        boolean isSuccess = object.getBoolean("IsSuccess");
                        if (isSuccess) {
                            //进行数据解析
                            mTotalCount = object.getInteger("TotalCount");
                            String lstLawyerOnlineInfo = object.getString("lstLawyerOnlineInfo");
                            List<LawyerOnlineBean> lawyerOnlineInfos = JSONObject.parseArray(lstLawyerOnlineInfo, LawyerOnlineBean.class);
                            LogUtils.logi("lawyerOnlineInfos =" + lawyerOnlineInfos.size());

                            if (isPullRefresh) {
                                mAdapter.setNewData(lawyerOnlineInfos);
                                isPullRefresh = false;
                                mRefreshLayout.setRefreshing(false);
                            } else {
                                mAdapter.addData(lawyerOnlineInfos);
                            }

                            //如果小于总的数量,继续加载
                            int mCurrentCounter = mAdapter.getItemCount() - 1;
                            LogUtils.logi("mCurrentCounter =" + mCurrentCounter);
                            if (mCurrentCounter < mTotalCount) {
                                mAdapter.loadMoreComplete();
                            } else {
                                mAdapter.loadMoreEnd();
                            }
                            // An empty page, including an empty first page, sets the all-loaded
                            // text view as the adapter's empty view.
                            if (lawyerOnlineInfos.isEmpty()) {
                                mAdapter.setEmptyView(getLoadedView());
                            }

                        } else {
                            String message = object.getString("Message");
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            loadFailed();
                        }
                    }
                });
    }

    /**
     * Builds the all-loaded message: 16sp centered text, padding of 10dp scaled by screen density
     * (20 pixels at density 2), and the full width of the list.
     */
    public View getLoadedView() {
        DisplayMetrics metrics = CMOApplication.getMetrics();
        TextView tv = new TextView(mActivity);
        tv.setText("已经全部加载完毕");
        tv.setPadding((int) (10 * metrics.density), (int) (10 * metrics.density),
                (int) (10 * metrics.density),
                (int) (10 * metrics.density));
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
            // Ceiling of the shown rows over ten, with the load-more row already in the count: 21
            // rows give (22+8)/10 = 3 and 20 rows give (21+8)/10 = 2. An empty list gives 0, so
            // the next load more asks for page 1.
            mCurPage = (mAdapter.getItemCount() + 8) / 10;
            mRefreshLayout.setRefreshing(false);
        } else {
            // Undoes loadMore's increment; loadMoreFail lets the user retry from the load-more
            // row.
            mCurPage--;
            mAdapter.loadMoreFail();
        }
    }

    /**
     * 加载更多的方法
     */
    private void loadMore() {
        mCurPage++;

        // 判断当前页是否小于或者等于总页数
        if (mTotalCount % 10 != 0 && (mTotalCount / 10 + 1) >= mCurPage) {
            getLawyerOnline();
        } else if (mTotalCount % 10 == 0 && (mTotalCount / 10) >= mCurPage) {
            getLawyerOnline();
        } else {
            // Rolls back the increment so mCurPage stays at the last real page.
            mCurPage--;
            mAdapter.loadMoreEnd();
            Toast.makeText(mActivity, R.string.toast_lastpage, Toast.LENGTH_SHORT).show();
        }
    }

    //接收EventBus中的消息并更新界面
    @Subscribe
    public void searchLawyerOnlineEvent(SearchLawyerOnlineEvent event) {
        //根据搜索的内容重新抓取界面
        mSearchContent = event.searchContent;

        // Shows the spinner at once; after 500 ms the handler's fetch replaces the list with
        // results for the new text, and the success path or loadFailed stops the spinner.
        mRefreshLayout.setRefreshing(true);
        mHandler.sendEmptyMessageDelayed(REFRESH, SEARCH_REFRESH_TIME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
