/*
 * Shows a paged list of Wealth items for one department, fetched as JSON over HTTP GET, and opens
 * a tapped item's URL in WebViewActivity2. onCreate builds the progress dialog and adapters and
 * requests page 1. onCreateView binds the XListView and re-binds the rows already held in
 * keepDataList. getInfoListData is the one request path: a pull refresh posts a REFRESH message
 * that reloads page 1 and replaces the rows, while load-more advances mCurPage and appends. A
 * STOP_LOADING message posted 5 s after each request shows a timeout toast and closes the loading
 * indicators, unless a response has cleared isStopLoad first.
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
 * Registers itself as the XListView listener, so a pull-down calls onRefresh and a pull-up calls
 * onLoadMore.
 */
public class WealthFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Adapter for real rows; it is fed from keepDataList, also while the no-data adapter is on
     * screen.
     */
    private InfoPublicListAdapter infoPublicListAdapter;

    /**
     * Shown in place of the list adapter when a successful response holds no items.
     */
    private NoDataAdapter mNoDataadapter;

    private Dialog progressDialog;

    /**
     * Query string and full URL of the latest request, rebuilt by each getInfoListData call.
     */
    private String mParmas;

    private String path;

    /**
     * Holds only the items of the latest non-empty response page; the accumulated rows live in
     * keepDataList.
     */
    private List<InfoPublicBean> mInfoPublicData;

    // 用于下载更多内容时，保存之前下载的数据
    private List<InfoPublicBean> keepDataList;
    /**
     * Total item count reported by the server, at 10 items per page; it sets whether pull-up is
     * enabled and how many pages loadMore may request.
     */
    private int mTotalCount;

    // 记录当前请求数据的哪一页（主要用于mTotalCount的情况）
    private int mCurPage = 1;
    // 用于判断是否是下拉刷新
    private boolean isPullRefresh = false;

    /**
     * Time of the last successful refresh as HH:mm, kept so a recreated view can show it; null
     * means no refresh has succeeded yet.
     */
    private String formatTime;

    /**
     * Null until onCreateView runs; a response that arrives before then is dropped and requested
     * again through isLoadOnCreateView.
     */
    private XListView mInfoList;
    /**
     * What-code of the timeout message posted after each request.
     */
    private final int STOP_LOADING = 5001;
    /**
     * onError leaves this true, so a failed request also ends with the timeout toast and
     * stopLoading after the 5 s delay.
     */
    private boolean isStopLoad = true;// 判断是否超时

    private final int CHECK_CONNECT_TIME = 5 * 1000;// 判断连接超时的时间

    /**
     * What-code that makes the handler reload page 1 as a pull refresh.
     */
    protected int REFRESH = 5002;// 下拉刷新的标志消息

    protected int REFRESH_TIME = 1 * 1000;// 下拉刷新的时间

    // 总数超过该值时才允许上拉加载
    private int allowAmount = 10;
    /**
     * Set by the latest successful response: true when it had no items, which makes onCreateView
     * pick the no-data adapter and item clicks do nothing.
     */
    private boolean isNoData = false;
    private boolean isLoadOnCreateView = false; // 界面未建时到的数据已丢弃,建界面时再加载
    private boolean isFirstSetAdapter = true;
    private boolean isNoDataAdapter = false;

    /**
     * Sent as DepartGuid; it is also kept in the arguments bundle so a recreated fragment reads it
     * back in onCreate.
     */
    private String departmentID = "";

    public WealthFragment() {
    }

    /**
     * Puts the department into the arguments so onCreate reads the same value now and after the
     * system recreates the fragment.
     */
    public WealthFragment(String selectDepartID) {
        this.departmentID = selectDepartID;
        Bundle args = new Bundle();
        args.putString("department_ID", selectDepartID);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logi("财务信息onCreat");
        // 部门取自参数(系统重建界面时也在)
        departmentID = getArguments().getString("department_ID");
        // 实例化dialog，准备加载数据
        progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // The dialog layout must contain id_tv_loadingmsg, or findViewById returns null and
        // setText throws.
        TextView msg = (TextView) progressDialog
                .findViewById(R.id.id_tv_loadingmsg);
        msg.setText(R.string.pg_dialog_title);

        // Created here rather than in onCreateView, so loaded rows outlive the view and are
        // re-bound when it is rebuilt.
        keepDataList = new ArrayList<>();

        // 实例化自定义的Adapter
        infoPublicListAdapter = new InfoPublicListAdapter();
        mNoDataadapter = new NoDataAdapter();
        // Requested before any view exists; a response that arrives before onCreateView is dropped
        // and page 1 is requested again there.
        getInfoListData(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.logi("财务信息onCreatView");


        View rootView = inflater.inflate(R.layout.fragment_info_public,
                container, false);

        mInfoList = (XListView) rootView.findViewById(R.id.lv_infoList);

        // Restores whichever adapter the latest response chose, because the view can be rebuilt
        // after data was loaded.
        if (isNoData) {
            LogUtils.logi("没有数据 :" + isNoData);
            mInfoList.setAdapter(mNoDataadapter);
        } else {
            LogUtils.logi("有数据 :" + isNoData);
            mInfoList.setAdapter(infoPublicListAdapter);

        }

        // Pull-up stays off until setIsPullLoadEnable sees a total above allowAmount.
        mInfoList.setPullLoadEnable(false);
        if (formatTime == null) {
            mInfoList.setRefreshTime("您还未刷新过");
        } else {
            mInfoList.setRefreshTime(formatTime);
        }

        // 设置加载更多回调接口
        mInfoList.setXListViewListener(this);
        mInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Position 0 is the XListView header, so row i sits at position i+1, and positions
                // past the adapter count are the footer, which loads more. Example: with 3 rows,
                // tapping position 2 opens item 1 and tapping position 4 calls loadMore.
                if (position != 0) {
                    if (position <= infoPublicListAdapter.getCount()) {
                        if (!isNoData) {
                            InfoPublicBean infoPublicBean = infoPublicListAdapter
                                    .getItem(position - 1);

                            String infoType = infoPublicBean.getInfoType();

                            if ("DecisionInfo".equals(infoType)) {// 有决策信息

                            } else if ("Wealth".equals(infoType)) {// 有财务信息

                            } else if ("Village".equals(infoType)) {// 有村务信息

                            } else if ("Society".equals(infoType)) {

                            }

                            // Each item type opens the same web view, with the fixed title and the
                            // item's URL.
                            Intent intent = new Intent(getActivity(),
                                    WebViewActivity2.class);

                            intent.putExtra("intent_title", "财务");

                            intent.putExtra("intent_url",
                                    infoPublicBean.getURL());

                            startActivity(intent);
                        }
                    } else {
                        loadMore();
                    }
                }
            }
        });

        // 保存上次加载过的全部数据，保证oncreat后可以正常显示
        if (keepDataList != null) {
            // setData re-binds all rows loaded so far to the new list view.
            infoPublicListAdapter.setData(keepDataList);

            // Re-applies the pull-up state from the remembered total; this needs mInfoList, which
            // was set above.
            setIsPullLoadEnable(mTotalCount);
        }

        LogUtils.logi("mTotalCount =" + mTotalCount + "   mCurPage =" + mCurPage);

        // Requests page 1 again when an earlier response was dropped because it arrived before
        // this view existed.
        if (isLoadOnCreateView) {
            isLoadOnCreateView = false;
            getInfoListData(1);
        }
        return rootView;
    }

    /***************************** 网络请求START *****************************************/
    /**
     * 根据页码请求数据
     *
     * @param cur_page 当前页码
     */

    private void getInfoListData(int cur_page) {

        // Cmoapi.INFO_PUBLIC_LIST_PARAMS 的顺序："Guid","InfoType","DepartGuid","InfoTitle","CurPage"

        // 组装成不同的请求参数
        mParmas = String.format(
                Cmoapi.INFO_PUBLIC_LIST_PARAMS, MyConfig.userID, "Wealth",
                departmentID, "", cur_page);

        // 组装请求的完整地址
        path = Cmoapi.HOST_PORT.concat(Cmoapi.INFO_PUBLIC_LIST).concat(
                mParmas);

        // Only this department's items of type Wealth are requested, and the title filter is sent
        // empty.
        LogUtils.logi("path =" + path);

        // 弹出progressDiaog，显示正在加载...
        if (null != progressDialog && !progressDialog.isShowing()) {
            // Skipped when onRefresh has already shown the dialog.
            progressDialog.show();
        }

        // 发送get网络请求并获取内容
        OkHttpUtils.get().url(path).build()

                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Rolls mCurPage back so that the next load-more asks for the failed page
                        // again. For a failed refresh the value comes from the rows still held,
                        // rounded up to whole pages of 10: 25 kept rows give (25 + 9) / 10 = 3.
                        LogUtils.logi("e =" + e.toString());
                        // 页码和刷新标志退回到已加载的数据
                        mCurPage = isPullRefresh ? (keepDataList.size() + 9) / 10 : mCurPage - 1;
                        isPullRefresh = false;
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // 已离开界面时不再处理;重建后界面未建时,建界面时再加载
                        if (getActivity() == null) {
                            // The fragment is no longer attached, so neither Toasts nor views can
                            // be used.
                            return;
                        }

                        // 请求成功后，告诉超时监听，请求数据成功
                        isStopLoad = false;
                        // The view does not exist yet, for example just after onCreate or after a
                        // recreation, so the data is dropped and onCreateView asks for page 1
                        // again.
                        if (mInfoList == null) {
                            isLoadOnCreateView = true;
                            stopLoading();
                            return;
                        }

                        // 解析json数据保存至信息bean
                        InfoPublicListBean infoPublicListBean = JSON.parseObject(
                                response, InfoPublicListBean.class);

                        // A null item list is handled like an empty one in the success branch
                        // below.
                        List<InfoPublicBean> infoPublics = infoPublicListBean
                                .getInfoPublics();

                        // 请求成功，但是数据为空
                        if (infoPublics == null) {
                            stopLoading();
                        }

                        // The total is stored even when the response reports failure, and it later
                        // limits the pages loadMore may request.
                        mTotalCount = infoPublicListBean.getTotalCount();

                        // 接口调用成功时处理数据，否则提示异常
                        if (infoPublicListBean.isIsSuccess()) {

                            // 如果接口调用成功，但是数据为空，则提示用户，否则正常显示页面
                            if (infoPublics == null || infoPublics.size() == 0) {

                                // 下拉和上拉加载是否需要关闭，根据实际情况来变化
                                stopLoading();

                                // keepDataList is left as it is, so the rows loaded earlier are
                                // still held if a later response brings items.
                                mInfoList.setAdapter(mNoDataadapter);

                                isNoData = true;

                            } else {
                                // 请求结果不为空的情况下，将没有数据标志改为false
                                isNoData = false;

                                if (mCurPage == 1) {// 第一次设置数据成功

                                    // A page-1 result, from the first load or a refresh, puts the
                                    // list adapter back in case the no-data adapter was showing.
                                    mInfoList.setAdapter(infoPublicListAdapter);
                                }

                                mInfoPublicData = infoPublics;

                                if (infoPublicListAdapter != null) {

                                    // 下拉刷新和加载更多的情况
                                    if (isPullRefresh) {// 下拉刷新

                                        // 刷新适配器，并保存最新的请求数据
                                        infoPublicListAdapter
                                                .setData(mInfoPublicData);
                                        // Clearing the kept rows first makes them equal page 1
                                        // alone, so later load-more pages append after it.
                                        keepDataList.clear();
                                        keepDataList.addAll(mInfoPublicData);

                                        // 刷新完成后，页码和标识恢复初始
                                        mCurPage = 1;
                                        isPullRefresh = false;
                                        // Stored so that a recreated view shows the same refresh
                                        // time.
                                        formatTime = TimeUitls.getTime()
                                                .getFormatTime();

                                        // 下拉和上拉加载是否需要关闭，根据实际情况来变化
                                        stopLoading();

                                        mInfoList.setRefreshTime(formatTime);

                                    } else {// 加载更多

                                        // Appends the new page to the kept rows and hands the
                                        // whole list to the adapter; after pages 1 and 2 of 10
                                        // items each, it holds 20 rows.
                                        keepDataList.addAll(mInfoPublicData);

                                        infoPublicListAdapter
                                                .setData(keepDataList);

                                        // 下拉和上拉加载是否需要关闭，根据实际情况来变化
                                        stopLoading();
                                    }
                                }

                            }

                            // Runs for every successful response, empty or not, so pull-up follows
                            // the latest total: a total of 10 turns it off and 11 turns it on.
                            setIsPullLoadEnable(mTotalCount);

                        } else {
                            // 下拉和上拉加载是否需要关闭，根据实际情况来变化
                            stopLoading();
                            // 共同的错误处理都写在这里
                            Toast.makeText(getActivity(),
                                    R.string.toast_exception,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });

        // 设置handler通知：5s后若还没有收到接口回调，则关闭正在加载下拉和上拉
        // 请求成功后，将该标志改为false
        isStopLoad = true;

        // 每次请求都要remove一次
        mHandler.removeMessages(STOP_LOADING);

        // 设置超时判断
        mHandler.sendEmptyMessageDelayed(STOP_LOADING, CHECK_CONNECT_TIME);
    }

    /**
     * 处理请求超时和下拉刷新的消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each request removes any earlier pending timeout message, so only the newest request
            // is timed, and the toast appears only if no response has arrived since.
            if (msg.what == STOP_LOADING) {
                if (isStopLoad) {

                    Toast.makeText(getActivity(),
                            R.string.toast_con_timeout,
                            Toast.LENGTH_SHORT).show();

                    stopLoading();
                }

            } else if (msg.what == REFRESH) {// 下拉刷新
                // Setting the flag before the request makes its response replace the kept rows
                // instead of appending to them.
                isPullRefresh = true;
                // 下拉刷新重新加载第一页数据
                mCurPage = 1;
                getInfoListData(mCurPage);
            }
        }
    };

    /***************************** 处理界面的显示状态START *****************************************/

    /**
     * 停止加载并恢复状态，关闭弹窗
     */
    private void stopLoading() {
        // Also called before the view exists; the null check below then skips the list animations.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        // 下拉刷新和加载下一页结束，停止动画
        if (null != mInfoList) {
            mInfoList.stopLoadMore();
            mInfoList.stopRefresh();
        }
    }

    /**
     * 用户根据返回的总长度判断是否还需要显示上拉加载内容
     *
     * @param item_count
     */
    protected void setIsPullLoadEnable(int item_count) {

        // Throws if called before onCreateView has bound the list.
        if (mInfoList == null) {
            throw new IllegalStateException("使用允许上拉加载的方法之前,要先设置XListView的对象,"
                    + "请通过initListAndDialog()初始化XListView的对象");
        }

        // Pull-up is enabled only when the total is above allowAmount (10): 11 items turn it on,
        // 10 do not.
        if (item_count > allowAmount) {

            mInfoList.setPullLoadEnable(true);

        } else {

            mInfoList.setPullLoadEnable(false);
        }
    }

    /**
     * XListView下拉刷新过程中的方法
     */

    @Override
    public void onRefresh() {

        // Shows the dialog now and requests page 1 after REFRESH_TIME through the REFRESH message.
        progressDialog.show();

        mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
    }

    /**
     * XListView加载更多数据时的方法
     */

    @Override
    public void onLoadMore() {

        // The item click listener also reaches this through a tap on the footer row.
        loadMore();

    }

    /**
     * 加载更多，即下一页等相同流程
     */
    private void loadMore() {

        // The page is advanced first and rolled back below if it lies past the end, so mCurPage
        // names the last page loaded or being loaded.
        mCurPage = mCurPage + 1;

		/*
         * 先判断总数能否被整除，如果可以整除，则total/10 = 倍数, 如果不能整除，则total/10 = 倍数 + 1, 然后用当前要加载的页码与之比较，如果当前页码大，则Toast显示不可加载
		 */

        if ((mTotalCount % 10) == 0) {
            // 整除

            int page = mTotalCount / 10;
            // The page count is the total divided by 10, rounded up: a total of 30 gives 3 pages,
            // so page 4 is refused, while 31 gives 4 pages.
            if (page >= mCurPage) {

                getInfoListData(mCurPage);

            } else {

                // Undoes the increment and ends the footer animation itself, since no request will
                // call stopLoading.
                mCurPage = mCurPage - 1;
                mInfoList.stopLoadMore();

                Toast.makeText(getActivity(), R.string.toast_lastpage,
                        Toast.LENGTH_SHORT).show();
            }
        } else {

            // 不整除

            int page = mTotalCount / 10 + 1;
            if (page >= mCurPage) {

                getInfoListData(mCurPage);

            } else {
                mCurPage = mCurPage - 1;

                mInfoList.stopLoadMore();

                Toast.makeText(getActivity(), R.string.toast_lastpage,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }




    /**
     * Switches to another department. The new ID is also written into the arguments so a recreated
     * fragment uses it, and when the view exists, page 1 is reloaded as a pull refresh through the
     * REFRESH message.
     */
    public void refreshData( String deptID) {

        departmentID = deptID;
        getArguments().putString("department_ID", deptID);

        if (mInfoList != null) {
            mHandler.sendEmptyMessageDelayed(REFRESH, 0);
        }

    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        // Removing the pending messages keeps a timeout toast or a refresh request from running
        // after the fragment is destroyed.
        mHandler.removeMessages(STOP_LOADING);

        mHandler.removeMessages(REFRESH);

    }
}
