/*
 * Shows a paged list of work records fetched from the GetLawyerRecordList endpoint, ten at a time,
 * and opens a detail screen for a tapped record or an edit screen from the toolbar's right image.
 * Three triggers feed one loader: the adapter's load-more callback advances the page, a swipe
 * refresh posts a delayed handler message, and a matching RefreshListEvent arrives from the event
 * bus. The last two reset to page one and set isPullRefresh. The loader's response then either
 * replaces or appends adapter data depending on that flag, so mCurPage, mTotalCount and
 * isPullRefresh are state shared by all these paths.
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
import cn.com.torvivex.conghuamobileoffcing.adapter.WorkRecordInfoAdapter;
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

@EActivity(R.layout.activity_work_plan)
public class WorkRecordActivity extends BaseAppComActivity {
    @ViewById(R.id.rl_planRecord_list)
    RecyclerView mList;
    @ViewById(R.id.sr_planRecord_list)
    SwipeRefreshLayout mRefreshLayout;
    /**
     * One-based page index sent as currentPageIndex; loadMore increments it before checking and
     * rolls it back when no further page exists.
     */
    private int mCurPage = 1;
    /**
     * Total record count from the last successful response, used to choose loadMoreComplete or
     * loadMoreEnd and by loadMore's page arithmetic.
     */
    private int mTotalCount;
    private WorkRecordInfoAdapter mAdapter;
    /**
     * Set by swipe refresh and refresh events so the next successful response replaces the list
     * instead of appending; cleared once that response is applied.
     */
    private boolean isPullRefresh;
    /**
     * Message code for mHandler; only messages with this what value trigger a reload.
     */
    protected int REFRESH = 650000;
    protected int REFRESH_TIME = 1500;            // 加载动画播放时间

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Runs after the annotated views are bound, so mList and mRefreshLayout are usable here; it
     * wires the adapter, listeners and refresh layout, then requests the first page.
     */
    @AfterViews
    void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("工作记录");
        setRightImgAndText(R.mipmap.work_record_icon, "记录");
        getRightImgView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WorkRecordActivity.this, EditWorkRecordActivity_.class);
                startActivity(intent);
            }
        });

        mAdapter = new WorkRecordInfoAdapter(R.layout.item_legal_recordlist);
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
                Intent intent = new Intent(WorkRecordActivity.this, WorkRecordDetailActivity_.class);
                // The detail screen receives the record's ID under the key intent_id.
                intent.putExtra("intent_id", item.ID);
                startActivity(intent);
            }
        });
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(new LinearLayoutManager(this));

        // Sets the refresh spinner's end offset to 24dp, converted to pixels for the current
        // display density.
        mRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.setRefreshing(true);
                // The reload is not started here but posted to mHandler after REFRESH_TIME ms, so
                // the refresh animation plays before the request is sent.
                mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
            }
        });
        getLawyerRecordList();
    }

    private void getLawyerRecordList() {
        // The page size is fixed at 10, which loadMore's page arithmetic assumes; lawyerID comes
        // from MyConfig.userID.
        String args = String.format("?currentPageIndex=%d&pageSize=10&lawyerID=%s&isAppUser=0"
                , mCurPage, MyConfig.userID
        );
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/GetLawyerRecordList").concat(args);
        LogUtils.logi("path =" + path);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError =" + e.toString());
                loadFailed();
                Toast.makeText(WorkRecordActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.logi("response =" + response);
                JSONObject object = JSONObject.parseObject(response);
                boolean isSuccess = object.getBoolean("IsSuccess");
                if (isSuccess) {
                    mTotalCount = object.getInteger("TotalCount");
                    String lstWorkRecordInfo = object.getString("lstWorkRecordInfo");
                    List<WorkPlanInfo> workPlanInfos = JSONObject.parseArray(lstWorkRecordInfo, WorkPlanInfo.class);
                    // Refreshes replace the whole list and stop the spinner; plain load-more pages
                    // are appended after existing items.
                    if (isPullRefresh) {
                        mAdapter.setNewData(workPlanInfos);
                        isPullRefresh = false;
                        mRefreshLayout.setRefreshing(false);
                    } else {
                        mAdapter.addData(workPlanInfos);
                    }
                    // The item count minus one is compared with TotalCount; below it the adapter
                    // may request another page, otherwise loading is marked ended.
                    int mCurrentCounter = mAdapter.getItemCount() - 1;
                    if (mCurrentCounter < mTotalCount) {
                        mAdapter.loadMoreComplete();
                    } else {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    // When IsSuccess is false, the server's Message text is shown as a toast and
                    // the list is left unchanged.
                    loadFailed();
                    String message = object.getString("Message");
                    Toast.makeText(WorkRecordActivity.this, message, Toast.LENGTH_SHORT).show();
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

    private void loadMore() {
        // The page count is the ceiling of mTotalCount / 10. With 23 records, 23 % 10 = 3, so
        // there are 23 / 10 + 1 = 3 pages; asking for page 4 fails the test, mCurPage drops back
        // to 3 and the last-page toast appears. With 20 records, 20 % 10 = 0 and there are 2
        // pages.
        mCurPage++;
        /* 判断是否还有下一页 */
        if ((mTotalCount % 10 != 0 && mTotalCount / 10 + 1 >= mCurPage) ||
                (mTotalCount % 10 == 0 && mTotalCount / 10 >= mCurPage)) {
            getLawyerRecordList();
        } else {
            // Undo the increment so mCurPage stays on the last page that exists.
            mCurPage--;
            mAdapter.loadMoreEnd();
            Toast.makeText(getApplicationContext(), R.string.toast_lastpage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the delayed swipe-refresh message and restarts loading from page one in replace
     * mode.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH) {
                isPullRefresh = true;
                mCurPage = 1;
                getLawyerRecordList();
            }
        }
    };

    @Subscribe
    public void onRefreshEvent(RefreshListEvent event) {
        // Only events whose targetType is RECORD_LIST_REFRESH_EVENT reload this list; they reset
        // like a swipe refresh but without the delay.
        if (event.targetType == Constants.RECORD_LIST_REFRESH_EVENT) {
            isPullRefresh = true;
            mCurPage = 1;
            getLawyerRecordList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus no longer delivers events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
