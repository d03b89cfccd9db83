/*
 * Shows a department's paged list of "Society" items fetched over HTTP, with pull-to-refresh,
 * pull-up paging, a no-data placeholder and a connection-timeout toast. onCreate builds the
 * progress dialog and both adapters and requests page 1 before any view exists. onCreateView then
 * attaches the adapter that matches isNoData, refills it from KEEPDATALIST and reissues the
 * request if a response came while there was no list. getInfoListData builds the URL, shows the
 * dialog and arms a delayed STOP_LOADING message, which onResponse defuses by clearing isStopLoad.
 * Pull refresh and refreshData both go through the REFRESH message, which resets to page 1 and
 * makes onResponse replace the data rather than append to it.
 */
package cn.com.torvivex.conghuamobileoffcing.fragment;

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

/**
 * 党务信息Fragment
 */
public class SocietyFragment extends Fragment implements XListView.IXListViewListener{

    /**
     * Page most recently requested; loadMore raises it before asking, onError steps it back, and a
     * pull refresh resets it to 1.
     */
    private int mCurPage = 1;
    private String mParmas;
    private String path;
    private XListView mInfoList;
    /**
     * Total item count reported by the server; loadMore derives the last page from it, and
     * setIsPullLoadEnable compares it with allowAmount.
     */
    private int mTotalCount;
    /**
     * Overwritten in onCreate from the arguments, so the value that counts is the one stored in
     * the Bundle.
     */
    private String departmentID = "";          //选中的deptid
    private List<InfoPublicBean> mInfoPublicData ;
    private Dialog progressDialog;
    /**
     * All items loaded so far, one page appended per response and replaced on a pull refresh; it
     * outlives the view so onCreateView can refill the adapter.
     */
    private List<InfoPublicBean> KEEPDATALIST;
    /**
     * Set only by the REFRESH message; onResponse then replaces the data, and onError recomputes
     * the page from KEEPDATALIST instead of subtracting one.
     */
    private boolean isPullRefresh = false;
    private InfoPublicListAdapter infoPublicListAdapter;
    private NoDataAdapter mNoDataadapter;
    private String formatTime;

    /**
     * Message code for the timeout check posted CHECK_CONNECT_TIME ms after each request.
     */
    private final int STOP_LOADING = 5001;  //停止加载
    /**
     * Set to true after each request is issued and cleared by onResponse, so the timeout toast
     * appears only if no response arrived within 5000 ms.
     */
    private boolean isStopLoad  = true;     //是否停止加载
    private final int CHECK_CONNECT_TIME = 5000; // 连接超时时间
    protected int REFRESH = 5002;                 //刷新
    protected int REFRESH_TIME = 1000;  // 刷新间隔时间

    /**
     * Page size; pull-up loading is switched on only when the total exceeds this.
     */
    private int allowAmount = 10 ;        //界面每页显示的数据条数
    private boolean isNoData = false ; // 是否是空的
    /**
     * Set when a response arrives while mInfoList is null; onCreateView then requests page 1
     * again.
     */
    private boolean isLoadOnCreateView = false; // 界面未建时到的数据已丢弃,建界面时再加载
    private boolean isFirstSetAdapter = true;
    private boolean isNoDataAdapter = false;

    public SocietyFragment() {
    }

    /**
     * The ID goes into the arguments because onCreate reads it from there, and arguments are kept
     * when the framework recreates the fragment through the empty constructor.
     */
    public SocietyFragment(String selectDepartID) {
        departmentID = selectDepartID;
        Bundle args = new Bundle();
        args.putString("department_ID", selectDepartID);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logi("党务信息onCreat");
        // getArguments() must be non-null here, so a fragment made with the empty constructor
        // needs a Bundle holding department_ID before it is created.
        departmentID = getArguments().getString("department_ID");
        progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(R.string.pg_dialog_title);

        // The list and adapters exist before any view so that the page-1 response can be stored
        // even while mInfoList is still null.
        KEEPDATALIST = new ArrayList<InfoPublicBean>();
        infoPublicListAdapter = new InfoPublicListAdapter();
        mNoDataadapter = new NoDataAdapter();
        //加载列表数据
        getInfoListData(1);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.logi("党务信息onCreatView");
        View rootView = inflater.inflate(R.layout.fragment_info_public, container, false);
        mInfoList =(XListView) rootView.findViewById(R.id.lv_infoList);
        // isNoData survives view destruction, so a recreated view shows the placeholder again if
        // the last response was empty.
        if (isNoData){
            mInfoList.setAdapter(mNoDataadapter);
        }else {
            mInfoList.setAdapter(infoPublicListAdapter);
        }
        // Disabled until setIsPullLoadEnable below decides from mTotalCount.
        mInfoList.setPullLoadEnable(false);
        // formatTime stays null until the first successful pull refresh stores a time.
        if (formatTime == null){
            mInfoList.setRefreshTime("您还未刷新过");
        }else {
            mInfoList.setRefreshTime(formatTime);
        }
        mInfoList.setXListViewListener(this);
        mInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //禁止点击第一条&刷新登时点击
                if (position != 0){
                    // Position 0 is the list header, so item i sits at position i + 1 and is read
                    // with position - 1; with 10 items, positions 1–10 open items and position 11,
                    // the footer, triggers loadMore.
                    if (position <= infoPublicListAdapter.getCount()){    //通过加载更多将最后一条作为正常的条目
                        if (!isNoData){
                            InfoPublicBean infoPublicBean = infoPublicListAdapter.getItem(position - 1);
                            String infoType = infoPublicBean.getInfoType();
                            String DecisionInfo = "DecisionInfo";      //三公开信息：决策性信息
                            String Wealth = "Wealth";                       //民生财务信息
                            String Village = "Village";                  //村务信息
                            String Society = "Society";                 //党务信息
                            if (DecisionInfo.equals(infoType)){

                            }else if (Wealth.equals(infoType)){

                            }else if (Village.equals(infoType)){

                            }else if (Society.equals(infoType)) {

                            }
                            // Whatever infoType holds, the same WebViewActivity2 intent is built
                            // with the item's URL.
                            Intent intent = new Intent(getActivity(), WebViewActivity2.class);
                            intent.putExtra("intent_title","党务");
                            intent.putExtra("intent_url", infoPublicBean.getURL());
                            startActivity(intent);
                        }
                    }else {//最后一条为加载更多
                        loadMore();
                    }
                }
            }
        });
        //恢复已加载的数据
        if (KEEPDATALIST !=null){
            // Refills a recreated view with every page already loaded and restores the pull-up
            // state from the last total.
            infoPublicListAdapter.setData(KEEPDATALIST);
            setIsPullLoadEnable(mTotalCount);
        }
        if (isLoadOnCreateView) {
            isLoadOnCreateView = false;
            getInfoListData(1);
        }
        return rootView;
    }

    /***
     * 获取信息列表信息
     * @param cur_page
     */
    private void getInfoListData(int cur_page) {
        // Query built from the user ID, the fixed type "Society", the department ID, an empty
        // field and the page number.
        mParmas = String.format(Cmoapi.INFO_PUBLIC_LIST_PARAMS, MyConfig.userID, "Society", departmentID, "",cur_page);
        path = Cmoapi.HOST_PORT.concat(Cmoapi.INFO_PUBLIC_LIST).concat(mParmas);
        LogUtils.logi("path =" + path);
        //刷新登时&初始化时显示dialog
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        //okhttp实现请求信息列表data
        OkHttpUtils.get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("e =" + e.toString());
                        // 页码和刷新标志退回到已加载的数据
                        mCurPage = isPullRefresh ? (KEEPDATALIST.size() + 9) / 10 : mCurPage - 1;
                        isPullRefresh = false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The fragment is detached, so nothing may touch the UI.
                        if (getActivity() == null) return;   // 已离开界面
                        // Cleared before any early return so that the pending STOP_LOADING message
                        // shows no timeout toast.
                        isStopLoad = false;
                        if (mInfoList == null) {              // 重建后界面未建,建界面时再加载
                            isLoadOnCreateView = true;
                            stopLoading();
                            return;
                        }
                        InfoPublicListBean infoPublicListBean = JSON.parseObject(response, InfoPublicListBean.class);
                        List<InfoPublicBean> infoPublics = infoPublicListBean.getInfoPublics();
                        if (infoPublics == null){
                            stopLoading();
                        }
                        // Stored before the success check, so even a failed response updates the
                        // paging bounds used by loadMore.
                        mTotalCount = infoPublicListBean.getTotalCount();
                        if (infoPublicListBean.isIsSuccess()) {
                            // An empty page swaps in the no-data adapter, and isNoData then blocks
                            // item clicks.
                            if (infoPublics == null || infoPublics.size() == 0) {   //空数据
                                stopLoading();
                                mInfoList.setAdapter(mNoDataadapter);
                                isNoData = true;
                            } else {
                                isNoData = false;
                                LogUtils.logi("是否是空的"+KEEPDATALIST.size());
                                // Page 1 reattaches the list adapter in case the no-data adapter
                                // was showing.
                                if (mCurPage == 1){
                                    mInfoList.setAdapter(infoPublicListAdapter);
                                }
                                mInfoPublicData = infoPublics;
                                if (infoPublicListAdapter != null) {
                                    if (isPullRefresh) {//下拉刷新状态
                                        infoPublicListAdapter.setData(mInfoPublicData);
                                        KEEPDATALIST.clear();
                                        KEEPDATALIST.addAll(mInfoPublicData);
                                        mCurPage = 1;
                                        isPullRefresh = false;
                                        formatTime = TimeUitls.getTime().getFormatTime();
                                        stopLoading();
                                        mInfoList.setRefreshTime(formatTime);
                                    } else {
                                        // For a later page, the new items are appended and the
                                        // adapter gets the whole accumulated list.
                                        KEEPDATALIST.addAll(mInfoPublicData);
                                        infoPublicListAdapter.setData(KEEPDATALIST);
                                        stopLoading();
                                    }
                                }
                            }
                            // Enables pull-up only when the total exceeds ten, for example 11
                            // enables it and 10 disables it.
                            setIsPullLoadEnable(mTotalCount);
                        } else {
                            stopLoading();
                            Toast.makeText(getActivity(), R.string.toast_exception, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Runs right after the request is queued; removing older STOP_LOADING messages leaves only
        // the latest request's 5000 ms timer.
        isStopLoad = true;
        mHandler.removeMessages(STOP_LOADING);
        mHandler.sendEmptyMessageDelayed(STOP_LOADING,CHECK_CONNECT_TIME);
    }



    /**
     * 停止刷新or加载更多
     */
    private void stopLoading(){
        // Can be called before a view exists; only the dialog is dismissed then.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        if (mInfoList!=null){
            mInfoList.stopLoadMore();
            mInfoList.stopRefresh();
        }
    }

    protected void setIsPullLoadEnable(int item_count) {
        if (mInfoList!= null) {
            if (item_count > allowAmount) {
                mInfoList.setPullLoadEnable(true);
            } else {
                mInfoList.setPullLoadEnable(false);
            }
        } else {
            // Requires mInfoList to be set, so this may only be called after onCreateView.
            throw new IllegalStateException("使用允许上拉加载的方法之前,要先设置XListView的对象,请通过initListAndDialog()初始化XListView的对象");
        }
    }

    // 开始刷新
    @Override
    public void onRefresh() {
        // Shows the dialog at once and starts the page-1 reload 1000 ms later through the REFRESH
        // message.
        progressDialog.show();
        // 发送handler message去刷新
        mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
    }

    @Override
    public void onLoadMore() {
        //加载更多
        loadMore();
    }
    /**
     * The last page is ceil(total / 10): a total of 25 gives 25 / 10 + 1 = 3 and a total of 20
     * gives 2, so asking for page 4 or page 3 respectively undoes the increment and shows the
     * last-page toast.
     */
    private void loadMore(){
        mCurPage ++ ;
        if (mTotalCount%10 != 0){           //余数不为0
            if ((mTotalCount / 10) + 1 >= mCurPage){
                getInfoListData(mCurPage);
            }else {//超出最后一页
                mCurPage--;
                mInfoList.stopLoadMore();
                Toast.makeText(getActivity(), R.string.toast_lastpage,Toast.LENGTH_SHORT).show();
            }
        }else {//余数为0
            if (mTotalCount/10 >= mCurPage){
                getInfoListData(mCurPage);
            }else {//超出最后一页
                mCurPage--;
                mInfoList.stopLoadMore();
                Toast.makeText(getActivity(), R.string.toast_lastpage,Toast.LENGTH_SHORT).show();
            }
        }

    }

    /***
     * 按部门刷新数据
     * @param deptID
     */
    public void refreshData(String deptID) {
        // Also written into the arguments so that a recreated fragment uses the new department.
        departmentID = deptID ;
        getArguments().putString("department_ID", deptID);
        // Without a view no request is sent; the new ID is used by the next request.
        if (mInfoList !=null){
            mHandler.sendEmptyMessageDelayed(REFRESH,0);
        }
    }


    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == STOP_LOADING){
                if (isStopLoad){
                    Toast.makeText(getActivity(), R.string.toast_con_timeout,Toast.LENGTH_SHORT).show();
                    stopLoading();
                }
            }else if (msg.what == REFRESH){
                // Page 1 with isPullRefresh set makes onResponse replace KEEPDATALIST and record
                // the refresh time.
                isPullRefresh = true;
                mCurPage = 1;
                getInfoListData(mCurPage);
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timeout and refresh messages so that no toast or request fires after
        // destruction.
        mHandler.removeMessages(STOP_LOADING);
        mHandler.removeMessages(REFRESH);
    }


}
