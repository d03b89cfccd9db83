/*
 * Shows the current user's work plans in a RecyclerView with swipe-to-refresh and paged load-more
 * through BaseQuickAdapter. getLawyerPlanList requests page mCurPage at a size of 10, replaces the
 * data when isPullRefresh is set and appends it otherwise, then tells the adapter whether more
 * remains. Swipe refresh goes through a delayed handler message, while a RefreshListEvent with
 * targetType PLAN_LIST_REFRESH_EVENT reloads page 1 directly. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.WorkPlanInfoAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkPlanInfo;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.commom.Constants;
import cn.com.torvivex.conghuamobileoffcing.eventbus.RefreshListEvent;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 工作计划的界面
 */
@EActivity(R.layout.activity_work_plan)
public class WorkPlanActivity extends BaseAppComActivity {

    /**
     * Injected from the layout, so it is usable in init but not yet in onCreate.
     */
    @ViewById(R.id.rl_planRecord_list)
    RecyclerView mList;

    @ViewById(R.id.sr_planRecord_list)
    SwipeRefreshLayout mRefreshLayout;
    /**
     * When true, the next successful response replaces the data and stops the refresh spinner,
     * then the flag is cleared.
     */
    private boolean isPullRefresh;
    private WorkPlanInfoAdapter mAdapter;
    private int mCurPage = 1;

    private int mTotalCount;
    /**
     * Message code and delay in milliseconds for a swipe refresh.
     */
    protected int REFRESH = 650000;
    protected int REFRESH_TIME = 1500;

    /**
     * The REFRESH branch sets isPullRefresh before fetching page 1, so the response replaces the
     * list instead of appending to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH) {
                isPullRefresh = true;
                mCurPage = 1;
                getLawyerPlanList();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes so onRefreshEvent receives posted RefreshListEvents; paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("工作计划");

        setRightImgAndText(R.mipmap.work_plan_icon, "计划");
        getRightImgView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WorkPlanActivity.this, CreateWorkPlanActivity_.class);
                startActivity(intent);
            }
        });
        mAdapter = new WorkPlanInfoAdapter(R.layout.item_legal_planlist);
        // The adapter calls loadMore when the list scrolls to its end.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mList);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                WorkPlanInfo item = mAdapter.getItem(position);
                Intent intent = new Intent(WorkPlanActivity.this, WorkPlanDetailActivity_.class);
                intent.putExtra("intent_id",item.ID);
                startActivity(intent);
            }
        });

        // A registered child view in a row opens the edit screen for that row's plan instead of
        // the detail screen.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                WorkPlanInfo item = mAdapter.getItem(position);
                Intent intent = new Intent(WorkPlanActivity.this, EditWorkPlanActivity_.class);
                intent.putExtra("intent_id",item.ID);
                startActivity(intent);
            }
        });
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(new LinearLayoutManager(this));
        // The spinner's end offset is 24dp converted to pixels for the current display density.
        mRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, this.getResources().getDisplayMetrics()));

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.setRefreshing(true);
                mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
            }
        });
        // The initial load runs with isPullRefresh false, so its page is appended to the empty
        // adapter.
        getLawyerPlanList();
    }

    /**
     * 从服务端获取数据
     */
    private void getLawyerPlanList() {
        // pageSize=10 has to match the 10 used in loadMore's page math; page 1 for user u1 gives
        // ?currentPageIndex=1&pageSize=10&lawyerID=u1.
        String params = String.format("?currentPageIndex=%d&pageSize=10&lawyerID=%s", mCurPage, MyConfig.userID);
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/GetLawyerPlanList").concat(params);
        LogUtils.logi("path =" + path);

        OkHttpUtils
                .get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError =" + e.toString());
                        loadFailed();
                        Toast.makeText(WorkPlanActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("response =" + response);

                        JSONObject object = JSONObject.parseObject(response);
                        boolean isSuccess = object.getBoolean("IsSuccess");
                        if (isSuccess) {
                            mTotalCount = object.getInteger("TotalCount");
                            String lstWorkPlanInfo = object.getString("lstWorkPlanInfo");
                            List<WorkPlanInfo> workPlanInfos = JSONObject.parseArray(lstWorkPlanInfo, WorkPlanInfo.class);
                            if (isPullRefresh) {
                                mAdapter.setNewData(workPlanInfos);
                                isPullRefresh = false;
                                mRefreshLayout.setRefreshing(false);
                            } else {
                                mAdapter.addData(workPlanInfos);
                            }
                            // Subtracts one row from the adapter's count, treated as the load-more
                            // footer. With 10 of 23 loaded the adapter keeps loading; with 23 of
                            // 23 it ends load-more.
                            int mCurrentCounter = mAdapter.getItemCount() - 1;
                            if (mCurrentCounter < mTotalCount) {
                                mAdapter.loadMoreComplete();
                            } else {

                                mAdapter.loadMoreEnd();
                            }

                        } else {
                            loadFailed();
                            String message = object.getString("Message");
                            Toast.makeText(WorkPlanActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * After a failed request the refresh spinner stops, and a failed load-more rolls the page
     * back and lets the load-more row ask again.
     */
    private void loadFailed() {
        if (isPullRefresh) {
            isPullRefresh = false;
            mRefreshLayout.setRefreshing(false);
        } else if (mCurPage > 1) {
            mCurPage--;
            mAdapter.loadMoreFail();
        }
    }

    /**
     * 加载更多数据
     */
    private void loadMore() {
        // The page count is total divided by 10, rounded up; with 30 items, 30 % 10 is 0 and 30 /
        // 10 is 3, so page 4 is rolled back and load-more ends.
        mCurPage++;
        if (mTotalCount % 10 != 0 && mTotalCount / 10 + 1 >= mCurPage) {

            getLawyerPlanList();
        } else if (mTotalCount % 10 == 0 && mTotalCount / 10 >= mCurPage) {

            getLawyerPlanList();
        } else {
            mCurPage--;
            mAdapter.loadMoreEnd();
            Toast.makeText(getApplicationContext(), R.string.toast_lastpage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only targetType PLAN_LIST_REFRESH_EVENT reloads from page 1, replacing the current data;
     * other events are ignored.
     */
    @Subscribe
    public void onRefreshEvent(RefreshListEvent event) {
        int targetType = event.targetType;
        if (targetType == Constants.PLAN_LIST_REFRESH_EVENT){
            isPullRefresh = true;
            mCurPage = 1;
            getLawyerPlanList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
