/*
 * Lists one lawyer's work records, ten per page, from the legal services API, showing each record
 * with WorkRecordInfoAdapter and opening the record detail screen when one is tapped. init binds
 * the load-more, click and pull-to-refresh listeners and then asks for page 1 with the ID supplied
 * earlier through setLawyerIDAndName. Pages after the first come through loadMore, which checks
 * the server's TotalCount. A pull refresh waits for a delayed Handler message that resets to page
 * 1 and marks the next response as a replacement. loadFailed undoes the page bookkeeping for
 * whichever of the two paths failed.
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
import cn.com.torvivex.conghuamobileoffcing.activity.WorkRecordDetailActivity_;
import cn.com.torvivex.conghuamobileoffcing.adapter.WorkRecordInfoAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkPlanInfo;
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

/**
 * 律师信息-->工作记录
 */
@EFragment(R.layout.fragment_lawyer_online)
public class LawyerInfoFragment3 extends BaseFragment {

    @ViewById(R.id.sr_lawyerOnline_list)
    SwipeRefreshLayout mRefreshLayout;
    @ViewById(R.id.rl_lawyerOnline_list)
    RecyclerView mList;

    private WorkRecordInfoAdapter mAdapter;
    private String mLawyerID, mLawyerName;
    /**
     * mCurPage is the 1-based page last requested; mTotalCount is the TotalCount from the latest
     * successful response and limits how far loadMore may go.
     */
    private int mCurPage = 1, mTotalCount;

    @AfterViews
    void init() {
        mAdapter = new WorkRecordInfoAdapter(R.layout.item_legal_recordlist);
        // 预载加载
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Fired by the adapter near the bottom of the list; loadMore either requests the
                // next page or reports the last page.
                loadMore();
            }
        }, mList);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's items are WorkPlanInfo; the record's ID and the lawyer's name are
                // passed to the record detail screen.
                WorkPlanInfo item = mAdapter.getItem(position);
                Intent intent = new Intent(mActivity, WorkRecordDetailActivity_.class);
                intent.putExtra("intent_id", item.ID);
                intent.putExtra("intent_title", mLawyerName);
                startActivity(intent);
            }
        });

        mList.setAdapter(mAdapter);
        mList.setLayoutManager(new LinearLayoutManager(mActivity));

        // 下拉刷新
        mRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 延迟后再重新加载第一页
                mRefreshLayout.setRefreshing(true);
                // The reload itself is done by mHandler once the REFRESH message arrives
                // REFRESH_TIME milliseconds later.
                mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
            }
        });

        // The initial request runs with page 1 and no pull refresh pending, so its rows are
        // appended to the empty adapter.
        getLawyerRecordList();
    }

    // 获取律师对应的工作记录
    private void getLawyerRecordList() {
        // isAppUser 是否客户端,传0
        String params = String.format("?currentPageIndex=%d&pageSize=10&lawyerID=%s&isAppUser=0", mCurPage, mLawyerID);
        // The divisions by 10 in loadMore and loadFailed depend on the fixed pageSize of 10 above.
        String path = Cmoapi.HOST_PORT.concat("/Api/LegalServices/GetLawyerRecordList").concat(params);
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
                final JSONObject object = JSONObject.parseObject(response);
                boolean isSuccess = object.getBoolean("IsSuccess");
                if (isSuccess) {
                    mTotalCount = object.getInteger("TotalCount");
                    final String lstWorkRecordInfo = object.getString("lstWorkRecordInfo");
                    final List<WorkPlanInfo> workPlanInfos = JSONObject.parseArray(lstWorkRecordInfo, WorkPlanInfo.class);
                    LogUtils.logi("workPlanInfos =" + workPlanInfos.size());
                    // On a pull refresh the new page replaces everything and the spinner stops;
                    // otherwise the page is appended below the existing rows.
                    if (isPullRefresh) {
                        mAdapter.setNewData(workPlanInfos);
                        isPullRefresh = false;
                        mRefreshLayout.setRefreshing(false);
                    } else {
                        mAdapter.addData(workPlanInfos);
                    }
                    // 控制加载更多
                    // 如果数量一样了，则结束加载(多一条空view)
                    int mCurrentCounter = mAdapter.getItemCount() - 1;
                    LogUtils.logi("mCurrentCounter =" + mCurrentCounter + " mTotalCount =" + mTotalCount);
                    // Example: TotalCount 14 with both pages loaded gives 15 items, a counter of
                    // 14 and loadMoreEnd; with only page 1 loaded the counter is 10, so
                    // loadMoreComplete keeps paging open.
                    if (mCurrentCounter < mTotalCount) {
                        mAdapter.loadMoreComplete();
                        LogUtils.logi("继续加载");
                    } else {
                        mAdapter.loadMoreEnd();
                        LogUtils.logi("加载完毕");
                    }
                    // Only an empty page, not a short one, installs the "all loaded" view as the
                    // adapter's empty view.
                    if (workPlanInfos.isEmpty()) {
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

    // 加载的数据为空时,显示"加载完毕"
    public View getLoadedView() {
        // Every side is padded by 10 dp, scaled by the display density; at density 3.0 that is 30
        // px.
        DisplayMetrics metrics = CMOApplication.getMetrics();
        TextView tv = new TextView(mActivity);
        tv.setText("已经全部加载完毕");
        tv.setPadding((int) (10 * metrics.density) , (int) (10 * metrics.density),(int) (10 * metrics.density),(int) (10 * metrics.density));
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
            // Counting the one extra row, (rows + 8) / 10 gives the number of pages already shown:
            // 10 records give 11 items and page 1, and 11 records give 12 items and page 2.
            mCurPage = (mAdapter.getItemCount() + 8) / 10;
            mRefreshLayout.setRefreshing(false);
        } else {
            // The page that loadMore advanced is given back, and loadMoreFail lets the footer
            // request that same page again.
            mCurPage--;
            mAdapter.loadMoreFail();
        }
    }

    private void loadMore() {
        // After advancing, the page must not exceed the number of pages in mTotalCount: 14 records
        // allow page 2 but not 3, 30 allow page 3 but not 4, and 0 allow none, so the step is
        // undone and a last-page toast appears.
        mCurPage += 1;
        if (mTotalCount % 10 != 0 && (mTotalCount / 10 + 1) >= mCurPage) {
            getLawyerRecordList();
        } else if(mTotalCount % 10 == 0 && mTotalCount / 10 >= mCurPage){
            getLawyerRecordList();
        } else {
            mCurPage--;
            Toast.makeText(mActivity, R.string.toast_lastpage, Toast.LENGTH_SHORT).show();
        }
    }

    /* --------------------------- 下拉刷新 -------------------------*/
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == REFRESH){
                // Setting the flag before the request is what makes onResponse replace the list,
                // starting again from page 1.
                isPullRefresh = true;
                mCurPage = 1;
                getLawyerRecordList();
            }
        }
    };
    /**
     * REFRESH is the code onRefresh sends and mHandler matches; REFRESH_TIME is how long in
     * milliseconds the spinner runs before the request.
     */
    protected int REFRESH = 650000;
    protected int REFRESH_TIME = 1500;
    /**
     * Set by mHandler and cleared by onResponse or loadFailed; it chooses between replacing and
     * appending, and which rollback loadFailed applies.
     */
    private boolean isPullRefresh;
    /*------------------------------------------------------*/

    public void setLawyerIDAndName(String LawyerID, String LawyerName) {
        // Needed before init runs, since the first request formats mLawyerID into its URL;
        // mLawyerName is used as the title of opened records.
        this.mLawyerID = LawyerID;
        this.mLawyerName = LawyerName;
    }


}
