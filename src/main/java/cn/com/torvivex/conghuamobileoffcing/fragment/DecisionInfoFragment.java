/*
 * Shows one department's public items in an XListView, fetched page by page over HTTP GET and
 * parsed with fastjson. onCreate starts the page-1 request before any view exists. When that
 * response arrives before the view is built, onResponse sets isLoadOnCreateView so that
 * onCreateView repeats the request. keepDataList holds every item loaded so far and is handed back
 * to the adapter whenever the view is rebuilt. A Handler carries a 5-second timeout armed by each
 * request and a delayed page-1 reload used by pull-to-refresh and refreshData. Tapping a row opens
 * WebViewActivity2 with that item's URL.
 */
package cn.com.torvivex.conghuamobileoffcing.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.activity.WebViewActivity2;
import cn.com.torvivex.conghuamobileoffcing.adapter.InfoPublicListAdapter;
import cn.com.torvivex.conghuamobileoffcing.adapter.NoDataAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.InfoPublicBean;
import cn.com.torvivex.conghuamobileoffcing.beans.InfoPublicListBean;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.conghuamobileoffcing.utils.TimeUitls;
import cn.com.torvivex.xlistviewrefresh.view.XListView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/***
 * 政务公开列表
 */

@SuppressLint("ValidFragment")
public class DecisionInfoFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Last page requested, counting from 1; the page arithmetic in loadMore and onError assumes 10
     * items per page.
     */
    private int mCurPage = 1;
    private XListView mInfoList;
    private String path;
    private Dialog progressDialog;
    /**
     * Only the most recent page from the server; keepDataList holds the accumulated list.
     */
    private List<InfoPublicBean> mInfoPublicData;
    private String mParmas;
    private InfoPublicListAdapter infoPublicListAdapter;
    /**
     * True from a REFRESH message until its response or error; decides whether a response replaces
     * the list or is appended to it.
     */
    private boolean isPullRefresh = false;
    private final int STOP_LOADING = 5001;
    /**
     * Set true when a request is sent and false when a response arrives; the timeout message acts
     * only while it is true. onError does not clear it, so after a failed request the timeout is
     * what dismisses the dialog and stops the list animations.
     */
    private boolean isStopLoad = true;
    /**
     * Milliseconds before the timeout message fires.
     */
    private final int CHECK_CONNECT_TIME = 5000;
    protected int REFRESH = 5002;
    /**
     * Delay in milliseconds between a pull-to-refresh gesture and the page-1 request.
     */
    protected int REFRESH_TIME = 1000;
    /**
     * Load-more is enabled only when the server total exceeds this count.
     */
    private int allowAmount = 10;
    /**
     * True when the last successful response had no items; picks the placeholder adapter on view
     * rebuild and makes item taps do nothing.
     */
    private boolean isNoData = false;
    private boolean isLoadOnCreateView = false; // 界面未建时到的数据已丢弃,建界面时再加载
    /**
     * Time text of the last successful pull refresh; null until one completes, in which case the
     * not-yet-refreshed text is shown.
     */
    private String formatTime;
    /**
     * Total item count reported by the last response, used to work out the number of pages.
     */
    private int mTotalCount;
    private boolean isFirstSetAdapter = true;
    private boolean isNoDataAdapter = false;
    private NoDataAdapter mNoDataadapter;
    /**
     * Every item loaded since the last refresh, in page order; it outlives the view, so a rebuilt
     * view shows it again without a request.
     */
    private List<InfoPublicBean> keepDataList;
    private String departmentID = "";

    /**
     * STOP_LOADING ends a stalled load; REFRESH reloads page 1 as a pull refresh, so the response
     * replaces the list instead of extending it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == STOP_LOADING){
                if(isStopLoad){
                    //请求超时
                    Toast.makeText(getActivity(), R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                    stopLoading();
                }
            }else if(msg.what == REFRESH){
                isPullRefresh = true;
                mCurPage = 1;
                getInfoListData(mCurPage);
            }
        }
    };

    public DecisionInfoFragment() {
    }

    /**
     * Also stores the ID in the arguments, because onCreate reads it from there and the arguments
     * survive the fragment being re-created.
     */
    public DecisionInfoFragment(String selectDepartID){
        departmentID = selectDepartID;
        Bundle args = new Bundle();
        args.putString("department_ID", selectDepartID);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.logi("政务公开onCreat");
        // Overwrites the field set by the constructor; the arguments bundle must exist by now.
        departmentID = getArguments().getString("department_ID");
        progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(R.string.pg_dialog_title);
        keepDataList = new ArrayList<>();
        infoPublicListAdapter = new InfoPublicListAdapter();
        mNoDataadapter = new NoDataAdapter();
        // Starts loading before any view exists; a response that arrives first goes through the
        // isLoadOnCreateView path.
        getInfoListData(1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.logi("政务公开onCreatView");
        View view = inflater.inflate(R.layout.fragment_info_public, container, false);
        mInfoList = (XListView) view.findViewById(R.id.lv_infoList);
        // Restores whichever adapter matched the last response when the view is rebuilt.
        if(isNoData){
            mInfoList.setAdapter(mNoDataadapter);
        }else{
            mInfoList.setAdapter(infoPublicListAdapter);
        }

        // Load-more stays off until setIsPullLoadEnable sees the total.
        mInfoList.setPullLoadEnable(false);

        if(formatTime == null){
            mInfoList.setRefreshTime("您还未刷新过");
        }else{
            mInfoList.setRefreshTime(formatTime);
        }
        mInfoList.setXListViewListener(this);
        mInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView puts a header row at position 0, so data item n sits at position n+1.
                // With 10 items, positions 1 to 10 open items and 11 is the footer, which loads
                // the next page.
                if(position == 0){
                    //点击Head的时候不触发
                    return;
                }else{
                    if(position<=infoPublicListAdapter.getCount()){
                        if(!isNoData) {
                            InfoPublicBean infoPublicBean = infoPublicListAdapter.getItem(position - 1);
                            Intent intent = new Intent(getActivity(), WebViewActivity2.class);
                            intent.putExtra("intent_title", "政务公开");
                            intent.putExtra("intent_url", infoPublicBean.getURL());
                            startActivity(intent);
                        }
                    }else{
                        loadMore();
                    }
                }
            }
        });
         // keepDataList is created in onCreate, so a rebuilt view gets its items and the load-more
         // rule back here; mInfoList is already assigned, which setIsPullLoadEnable requires.
         if(keepDataList!=null){
             infoPublicListAdapter.setData(keepDataList);
            setIsPullLoadEnable(mTotalCount);
        }

        // Repeats the page-1 request whose response arrived before the view existed and was
        // dropped.
        if (isLoadOnCreateView) {
            isLoadOnCreateView = false;
            getInfoListData(1);
        }
        return view;
    }

    private void getInfoListData(int cur_page) {

        // Fills the query template with the user ID, the fixed category DecisionInfo, the
        // department, an empty value and the page number.
        mParmas = String.format(Cmoapi.INFO_PUBLIC_LIST_PARAMS, MyConfig.userID,"DecisionInfo",departmentID,"",cur_page);
        path = Cmoapi.HOST_PORT.concat(Cmoapi.INFO_PUBLIC_LIST).concat(mParmas);
        LogUtils.logi("path ="+path);
        // Shows the loading dialog unless it is already up; the timeout or the response dismisses
        // it.
        if(progressDialog!=null&&!progressDialog.isShowing()){
            progressDialog.show();
        }
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
              LogUtils.logi("e ="+e.toString());
              // 页码和刷新标志退回到已加载的数据
              mCurPage = isPullRefresh ? (keepDataList.size() + 9) / 10 : mCurPage - 1;
              isPullRefresh = false;
            }

            @Override
            public void onResponse(String s, int i) {
                if (getActivity() == null) return;   // 已离开界面
                // Cancels the effect of the pending timeout; the message itself stays queued but
                // then does nothing.
                isStopLoad = false;
                if (mInfoList == null) {              // 重建后界面未建,建界面时再加载
                    isLoadOnCreateView = true;
                    stopLoading();
                    return;
                }
                InfoPublicListBean infoPublicListBean = JSON.parseObject(s,InfoPublicListBean.class);
                List<InfoPublicBean> infoPublics = infoPublicListBean.getInfoPublics();
                // A null list only stops the indicators here; the success branch below still runs
                // and treats it as empty.
                if(infoPublics == null){
                    stopLoading();
                }
                // Taken from every response, including unsuccessful ones.
                mTotalCount = infoPublicListBean.getTotalCount();
                if(infoPublicListBean.isIsSuccess()){
                    if(infoPublics == null || infoPublics.size()==0){
                        stopLoading();
                        // Swaps in the placeholder adapter; keepDataList is left as it was.
                        mInfoList.setAdapter(mNoDataadapter);
                        isNoData = true;
                    }else {
                        isNoData = false;
                        // Page 1 re-attaches the data adapter, which undoes an earlier switch to
                        // the placeholder.
                        if (mCurPage == 1) {
                            mInfoList.setAdapter(infoPublicListAdapter);
                        }
                        mInfoPublicData = infoPublics;
                        if (infoPublicListAdapter != null) {
                            // A pull refresh replaces both the adapter data and keepDataList with
                            // this page and records the refresh time; a normal load appends the
                            // page to keepDataList and gives the adapter the whole list.
                            if (isPullRefresh) {
                                infoPublicListAdapter.setData(mInfoPublicData);
                                keepDataList.clear();
                                keepDataList.addAll(mInfoPublicData);
                                mCurPage = 1;
                                isPullRefresh = false;
                                formatTime = TimeUitls.getTime().getFormatTime();
                                stopLoading();
                                mInfoList.setRefreshTime(formatTime);
                            } else {
                                keepDataList.addAll(mInfoPublicData);
                                infoPublicListAdapter.setData(keepDataList);
                                stopLoading();
                            }
                        }
                    }
                    // Re-evaluated after each successful response, since the total can change.
                    setIsPullLoadEnable(mTotalCount);
                }else{
                    //服务器异常
                    stopLoading();
                    Toast.makeText(getActivity(), R.string.toast_exception, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Arms a fresh timeout; clearing earlier STOP_LOADING messages first means only the latest
        // request's timer is pending.
        isStopLoad = true;
        //一定时间后停止
        mHandler.removeMessages(STOP_LOADING);
        mHandler.sendEmptyMessageDelayed(STOP_LOADING,CHECK_CONNECT_TIME);
    }

    /**
     * Dismisses the dialog and ends both XListView loading states; checks mInfoList because it can
     * run before the view is built.
     */
    private void stopLoading() {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        if(mInfoList!=null){
            mInfoList.stopLoadMore();
            mInfoList.stopRefresh();
        }
    }


    /**
     * 设置是否允许上拉加载更多(通AlowAmoumt设定的最小值判断)
     *
     * @param item_count
     */
    protected void setIsPullLoadEnable(int item_count) {
        // Both callers reach this only after mInfoList is assigned.
        if (mInfoList == null) {
            throw new IllegalStateException("使用允许上拉加载的方法之前,要先设置" + "XListView的对象,请通过initListAndDialog()初始化XListView的对象");
        }
        // Example: a total of 10 turns load-more off and 11 turns it on; the total, not the loaded
        // count, decides.
        if (item_count > allowAmount) {
            mInfoList.setPullLoadEnable(true);
        } else {
            mInfoList.setPullLoadEnable(false);
        }
    }


    @Override
    public void onRefresh() {
        // The dialog shows at once, while the actual request is sent by the REFRESH message after
        // REFRESH_TIME.
        progressDialog.show();
        mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    private void loadMore(){
        // Advances the page first and steps it back when past the last page, which is the total
        // divided by 10 rounded up. For 23 items the last page is 3; for 20 it is 2.
        mCurPage++;
        if(mTotalCount%10 != 0 && (mTotalCount/10+1) >= mCurPage){
            getInfoListData(mCurPage);
        }else if(mTotalCount%10 == 0 && (mTotalCount/10) >= mCurPage){
            getInfoListData(mCurPage);
        }else{
            mCurPage--;
            mInfoList.stopLoadMore();
            Toast.makeText(getActivity(),R.string.toast_lastpage,Toast.LENGTH_SHORT).show();
        }
    }

    public void refreshData(String deptID){
        // Writing the arguments too means a later onCreate reads the new department; with no view
        // yet, the ID is only used by the next request made.
        this.departmentID = deptID;
        getArguments().putString("department_ID", deptID);
        LogUtils.logi("departmentID ="+departmentID);
        if(mInfoList!=null){
            mHandler.sendEmptyMessageDelayed(REFRESH,0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued timeout and refresh messages so neither runs after the fragment is
        // destroyed.
        mHandler.removeMessages(STOP_LOADING);
        mHandler.removeMessages(REFRESH);
    }
}
