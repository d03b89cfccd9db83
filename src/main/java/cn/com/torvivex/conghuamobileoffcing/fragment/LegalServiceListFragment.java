/*
 * Lists one category of legal-service items in an XListView with pull-to-refresh, paging ten items
 * at a time and opening each item's URL in a web view; the category is an info type string held in
 * the fragment arguments. onCreate builds the loading dialog and both adapters and requests page 1
 * before any view exists; onCreateView then attaches whichever adapter the data calls for and
 * refills it from keepDataList. getInfoListData's callback switches between the no-data adapter
 * and the item adapter, and replaces keepDataList on a refresh or appends to it on load more. It
 * also sets whether pulling up can load more, while pull-to-refresh goes through a delayed REFRESH
 * message whose handler resets to page 1.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.activity.WebViewActivity2;
import cn.com.torvivex.conghuamobileoffcing.adapter.GreenChannelAdapter;
import cn.com.torvivex.conghuamobileoffcing.adapter.NoDataAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.GreenChannelBean;
import cn.com.torvivex.conghuamobileoffcing.beans.InfoPublicListBean;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.conghuamobileoffcing.utils.TimeUitls;
import cn.com.torvivex.xlistviewrefresh.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

//-----------------------法律服务fragment---(法律宣传、法律援助、人民调解)---------------
@SuppressLint("ValidFragment")
public class LegalServiceListFragment extends Fragment implements XListView.IXListViewListener {

    private XListView mInfoList;
    /**
     * Page last requested; loadMore raises it first and the error callback rolls it back.
     */
    private int mCurPage = 1;
    /**
     * Set by the REFRESH handler until that response is handled, so the response replaces the list
     * instead of appending to it.
     */
    private boolean isPullRefresh = false;
    private boolean isStopLoad = true;
    private final int CHECK_CONNECT_TIME = 5000;
    private String path;
    /**
     * Total from the latest response, read as 0 when missing; it drives the page count in loadMore
     * and the load-more switch.
     */
    private int mTotalCount;
    private String mParmas;
    private Dialog progressDialog;
    private List<GreenChannelBean> mGreenChannel;
    private GreenChannelAdapter mGreenChannelAdapter;
    /**
     * Collects every loaded page and outlives the view, so onCreateView can refill a newly made
     * list from it.
     */
    private List<GreenChannelBean> keepDataList;
    /**
     * Time text of the last successful refresh, shown again when the view is recreated.
     */
    private String formatTime;

    //刷新的Handler
    protected int REFRESH = 5002;
    protected int REFRESH_TIME = 1000;
    /**
     * Load more is offered only when the total exceeds this single page of ten.
     */
    private int allowAmount = 10;

    private NoDataAdapter mNoDataadapter;
    //判断列表里面是否有数据,false不显示noDataAdapter,true显示
    private boolean isNoData = false;
    //判断是否是当前XlistView第一次使用Adapter,默认是true
    private boolean isFirstSetAdapter = true;

    private String mInfoType;

    /**
     * Set once an empty result has marked the list as having no data, so a later result with rows
     * puts the item adapter back.
     */
    private boolean isNoDataAdapter = false;

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Refresh handler: page 1 together with isPullRefresh makes the response replace
            // keepDataList.
            if (msg.what == REFRESH) {
                isPullRefresh = true;
                mCurPage = 1;

                //调用抓取数据
                getInfoListData(mCurPage);
            }
        }

        ;
    };

    /**
     * 为了显示消息类型
     */
    public LegalServiceListFragment(String infoType) {
        // The type also goes into the arguments because onCreate reads it from there; arguments
        // survive when the system recreates the fragment through the no-argument constructor.
        this.mInfoType = infoType;
        Bundle args = new Bundle();
        args.putString("info_type", infoType);
        setArguments(args);
    }

    public LegalServiceListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments: a fragment made with the no-argument constructor and no arguments
        // set cannot get past this line.
        mInfoType = getArguments().getString("info_type");

        progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(R.string.pg_dialog_title);

        //初始化
        keepDataList = new ArrayList<>();
        mGreenChannelAdapter = new GreenChannelAdapter();

        mNoDataadapter = new NoDataAdapter();

        // Starts page 1 before onCreateView; the result is held in keepDataList, isNoData and
        // mTotalCount, which onCreateView reads.
        getInfoListData(1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_info_public, container, false);
        // The view is built anew on each call, and the adapter chosen next matches the latest
        // result, since the page 1 response may already have arrived.
        mInfoList = (XListView) rootView.findViewById(R.id.lv_infoList);

        // set adapter
        if (isNoData) {
            mInfoList.setAdapter(mNoDataadapter);
        } else {
            mInfoList.setAdapter(mGreenChannelAdapter);
        }

        // Stays off until setIsPullLoadEnable below sees more than one page of items.
        mInfoList.setPullLoadEnable(false);

        // 下拉刷新显示刷新时间
        if (formatTime == null) {
            mInfoList.setRefreshTime("您还未刷新过");
        } else {
            mInfoList.setRefreshTime(formatTime);
        }

        mInfoList.setXListViewListener(this);

        mInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.logi("点击的绿色通道位置是:" + position);
                // Position 0 is the list's header row, and rows 1 to count map to adapter index
                // position minus one; anything past them is the footer, which loads the next page.
                if (position == 0) {
                    return;
                } else {
                    if (position <= mGreenChannelAdapter.getCount()) {
                        GreenChannelBean greenChannelBean = mGreenChannelAdapter.getItem(position - 1);
                        greenChannelBean.getInfoType();
                        String module = "";
                        // The page title follows the type; an unknown type leaves it empty.
                        if ("LegalPublicity".equals(mInfoType)) {
                            module = "法治宣传";
                        } else if ("LegalAid".equals(mInfoType)) {
                            module = "法律援助";
                        } else if ("Mediation".equals(mInfoType)) {
                            module = "人民调解";
                        }
                        Intent intent = new Intent(getActivity(), WebViewActivity2.class);
                        intent.putExtra("intent_url", greenChannelBean.getURL());
                        intent.putExtra("intent_title", module);
                        startActivity(intent);
                    } else {
                        loadMore();
                    }
                }
            }
        });

        //首页加载更多数据
        if (keepDataList != null) {
            // Refills the new list from items already loaded, so a rebuilt view shows them without
            // a new request.
            mGreenChannelAdapter.setData(keepDataList);
            setIsPullLoadEnable(mTotalCount);
        }

        return rootView;
    }

    /**
     * 获取指定页的列表数据
     *
     * @param cur_page 要获取的页码
     */
    private void getInfoListData(int cur_page) {
        // Fills INFO_PUBLIC_LIST_PARAMS with the user, the type, two empty values and the page.
        mParmas = String.format(Cmoapi.INFO_PUBLIC_LIST_PARAMS, MyConfig.userID, mInfoType, "", "", cur_page);
        path = Cmoapi.HOST_PORT.concat(Cmoapi.INFO_PUBLIC_LIST)
                .concat(mParmas);
        LogUtils.logi("path =" + path);
        // One dialog serves every load; the check avoids showing it again when onRefresh already
        // has.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        OkHttpUtils
                .get()
                .url(path)
                .build()
                .connTimeOut(15000)
                .readTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        //服务器端的异常问题
                        Log.e("===", "错误信息是 ： " + e.toString());
                        if (getActivity() == null) return;   // 已离开界面
                        // 页码和刷新标志退回到已加载的数据
                        mCurPage = isPullRefresh ? (keepDataList.size() + 9) / 10 : mCurPage - 1;
                        isPullRefresh = false;
                        stopLoading();
                        Toast.makeText(getContext(), R.string.toast_con_timeout, Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) return;   // 已离开界面
                        InfoPublicListBean infoPublicListBean = JSON.parseObject(response, InfoPublicListBean.class);
                        // stopLoading here dismisses the indicators early when the bean has no
                        // list; the branches below still run.
                        if (infoPublicListBean.getInfoPublics() == null) {
                            stopLoading();
                        }
                        JSONObject object = JSONObject.parseObject(response);
                        boolean isSuccess = object.getBoolean("IsSuccess");
                        // getIntValue yields 0 when TotalCount is absent, which turns load more
                        // off and makes loadMore report the last page.
                        mTotalCount = object.getIntValue("TotalCount");
                        //数据解析
                        if (isSuccess) {
                            JSONArray infoPublics = object.getJSONArray("InfoPublics");
                            // No rows: the no-data adapter is set only if no adapter was set
                            // before; otherwise the current adapter stays and isNoDataAdapter
                            // records the state.
                            if (infoPublics == null || infoPublics.size() == 0) {
                                stopLoading();
                                isNoData = true;
                                if (isFirstSetAdapter) {
                                    mInfoList.setAdapter(mNoDataadapter);
                                    isFirstSetAdapter = false;
                                }
                                isNoDataAdapter = true;
                            } else {
                                //上面没数据后面有数据,先把XListView的Adapter重新设置一下,不然报错
                                if (isNoDataAdapter) {
                                    mInfoList.setAdapter(mGreenChannelAdapter);
                                }
                                //设置有数据的Adapter
                                isNoData = false;
                                if (isFirstSetAdapter) {
                                    mInfoList.setAdapter(mGreenChannelAdapter);
                                    isFirstSetAdapter = false;
                                }

                                mGreenChannel = JSON.parseArray(infoPublics.toString(), GreenChannelBean.class);
                                if (mGreenChannelAdapter != null) {
                                    // A refresh replaces the shown list and makes keepDataList the
                                    // new page itself, so later pages are appended to it; the
                                    // refresh time is recorded and shown.
                                    if (isPullRefresh) {
                                        mGreenChannelAdapter.setData(mGreenChannel);
                                        keepDataList.clear();
                                        String string = mGreenChannel.toString();
                                        LogUtils.logi("string =" + string);
                                        keepDataList = mGreenChannel;
                                        mCurPage = 1;
                                        isPullRefresh = false;
                                        formatTime = TimeUitls.getTime().getFormatTime();
                                        stopLoading();
                                        mInfoList.setRefreshTime(formatTime);
                                    } else {
                                        //将新的数据加到原来的变量后面
                                        keepDataList.addAll(mGreenChannel);
                                        mGreenChannelAdapter.setData(keepDataList);
                                        stopLoading();
                                    }
                                }
                            }
                            // Runs for empty results too, so a total of 10 or fewer turns load
                            // more off.
                            setIsPullLoadEnable(mTotalCount);
                        } else {
                            stopLoading();
                            Toast.makeText(getActivity(), R.string.toast_exception, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 停止加载(刷新或者加载更多)
     */
    private void stopLoading() {
        // Dismisses the dialog even without a view; the list calls are skipped until onCreateView
        // has assigned mInfoList.
        progressDialog.dismiss();
        if (mInfoList != null) {
            mInfoList.stopLoadMore();
            mInfoList.stopRefresh();
        }
    }

    /**
     * 根据该页面中ListView的总数来判断是否允许加载更多
     *
     * @param item_count 列表数据的总数
     */
    protected void setIsPullLoadEnable(int item_count) {
        // Valid only once onCreateView has assigned the list; before that it throws
        // IllegalStateException.
        if (mInfoList == null) {
            throw new IllegalStateException("使用允许上拉加载的方法之前," +
                    "要先设置XListView的对象,请通过initListAndDialog()初始化XListView的对象");
        }

        // Example: 11 items mean a second page exists, so pull-up loading is turned on; exactly 10
        // fit one page, and it stays off.
        if (item_count > allowAmount) {
            mInfoList.setPullLoadEnable(true);
        } else {
            mInfoList.setPullLoadEnable(false);
        }
    }

    @Override
    public void onRefresh() {
        // The dialog shows at once while the fetch waits REFRESH_TIME in the handler.
        progressDialog.show();
        mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    /**
     * 加载更多的方法
     */
    private void loadMore() {
        // The page count is the total over ten rounded up, e.g. 25 items and 30 items both give 3
        // pages, so a request for page 4 goes to the else branch.
        mCurPage++;

        // 判断当前页是否小于或者等于总页数
        if (mTotalCount % 10 != 0 && (mTotalCount / 10 + 1) >= mCurPage) {
            getInfoListData(mCurPage);
        } else if (mTotalCount % 10 == 0 && (mTotalCount / 10) >= mCurPage) {
            getInfoListData(mCurPage);
        } else {
            // Undoes the increment and closes the load-more footer with a last-page toast.
            mCurPage--;
            mInfoList.stopLoadMore();
            Toast.makeText(getActivity(), R.string.toast_lastpage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a refresh still waiting in the handler, so no request is sent after the fragment
        // is destroyed.
        mHandler.removeMessages(REFRESH);
    }

}
