/*
 * Shows a paged list of vote items from the server, filtered by department and an optional
 * keyword. getDataFormNet is the single loader: it builds the request from the shared fields
 * mCurPage, selectDepartID and the keyword, then either replaces or appends adapter data depending
 * on isAddDate. Pull-to-refresh goes through mHandler after a delay, load-more advances mCurPage
 * first, and a department change arrives as a SelectDeptEvent. init must run before any load,
 * because it creates progressDialog and the list that getDataFormNet uses.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.NoDataAdapter;
import cn.com.torvivex.conghuamobileoffcing.adapter.VoteListAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.VoteListBean;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.commom.Constants;
import cn.com.torvivex.conghuamobileoffcing.eventbus.SelectDeptEvent;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我要投票
 *  投票列表页面 支持下拉刷新、加载更多、按部门和关键字搜索
 */
@EActivity(R.layout.activity_vote_list)
public class GetVoteListActivity extends BaseAppComActivity implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * List with a header row at position 0, so adapter items sit one position lower than list
     * positions; the footer past the last item triggers load-more.
     */
    private XListView mAppealList;
    private VoteListAdapter mAdapter;
    /**
     * 1-based page sent with every request; refresh resets it to 1, and loadMore increments it and
     * rolls it back when past the last page or when its request fails.
     */
    private int mCurPage = 1;
    /**
     * Set by loadMore just before a request so that the next successful response appends; the
     * response, or the request's failure, clears it again.
     */
    private boolean isAddDate = false;
    /**
     * Total item count from the latest successful response; loadMore and the load-more switch
     * assume 10 items per page.
     */
    private int mTotalCount;
    private String path;
    private NoDataAdapter noDataAdapter;
    /**
     * Set only by the REFRESH handler branch, so that only a pull-refresh response stamps the
     * refresh time on the list.
     */
    private boolean isPullRefresh = false;
    /**
     * Request code that triggers a refresh in onActivityResult; STOP_LOADING, of the same value, is
     * the message code the handler treats as a connection timeout.
     */
    private static final int REFRESH_LIST = 5001;
    private final int STOP_LOADING = REFRESH_LIST;
    //超时提醒开关
    private boolean isStopLoad = true;
    //连接超时检查时间 5秒
    private final int CHECK_CONNECT_TIME = 5000;
    /**
     * Message code posted by onRefresh and handled in mHandler after REFRESH_TIME milliseconds.
     */
    protected int REFRESH = 5002;
    //下拉刷新的延迟时间
    protected int REFRESH_TIME = 1000;

    //接收选择部门回调的请求码
    private final int REQUEST_CODE = 1001;

    private ImageView searchAction;
    private EditText searchText;
    private ImageView searchClean;

    /**
     * Starting department from the launching intent; a SelectDeptEvent or an onActivityResult
     * result replaces it.
     */
    @Extra("department_ID")
    String selectDepartID;
    @Extra("department_name")
    String selectDepart;

    @ViewById(R.id.toolbar_subtitle1)
    TextView mSubtitle;

    @ViewById(R.id.toolbar_subtitle2)
    TextView mDepartName;

    @ViewById(R.id.toolbar_sublayout2)
    LinearLayout mSubLayout2;

    /**
     * Registers with EventBus so onSelectDept can receive department choices; onDestroy
     * unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("我要投票");
        // Users with a department level above 1 get no department selector, so they stay on the
        // department passed in.
        if (MyConfig.userDeptLevel > 1) {
            mSubLayout2.setVisibility(View.GONE);
        }
        mSubtitle.setText("统计");
        setRightImgAndText(R.mipmap.district_icon, "");
        mDepartName.setText(selectDepart);

        mAdapter = new VoteListAdapter();
        // The dialog must exist before the first getDataFormNet call below, because that call
        // shows it.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(R.string.pg_dialog_title);

        searchAction = (ImageView) findViewById(R.id.iv_search_action);
        searchAction.setOnClickListener(this);
        searchClean = (ImageView) findViewById(R.id.iv_search_clean);
        searchClean.setOnClickListener(this);
        searchText = (EditText) findViewById(R.id.et_search_input);
        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the soft keyboard and runs the search; returning false leaves the
                // key event to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(GetVoteListActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    searchAction();

                }
                return false;
            }
        });
        findViewById(R.id.tv_search_action).setOnClickListener(this);

        noDataAdapter = new NoDataAdapter();
        initViewForAppealList();
        // First load uses an empty keyword and page 1.
        getDataFormNet(selectDepartID, "");
    }

    /**
     * 抽出公共方法
     *
     * @param DepartID 部门ID
     * @param keyword  搜索关键字
     */
    private void getDataFormNet(String DepartID, String keyword) {
        // Skips show() when the dialog is already up, which is the case when onRefresh showed it
        // first.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The current mCurPage is read here, so callers must set the page before calling; the
        // keyword is passed in rather than read from searchKeyword.
        String params = String.format(Cmoapi.VOTE_LIST_PARAMS, MyConfig.userID, DepartID, keyword, mCurPage);
        path = Cmoapi.HOST_PORT.concat(Cmoapi.VOTE_LIST).concat(params);
        LogUtils.logi("path =" + path);
        // TODO: 大小写， 驼峰命名

        OkHttpUtils
                .get()
                .url(path)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (isAddDate) {
                            mCurPage--;
                            isAddDate = false;
                        }
                        isPullRefresh = false;
                        stopLoading();
                        Toast.makeText(getApplicationContext(), R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        LogUtils.logi("返回的Json字符串是 ：" + response);
                        // Reads IsSuccess, TotalCount and VoteList from the JSON body; mTotalCount
                        // is updated only by a successful reply.
                        JSONObject object = JSON.parseObject(response);

                        boolean isSuccess = object.getBoolean("IsSuccess");
                        JSONArray appealInfos = object.getJSONArray("VoteList");

                        if (isSuccess) {
                            mTotalCount = object.getInteger("TotalCount");
                            List<VoteListBean> beansList = new ArrayList<>();
                            if (appealInfos.isEmpty()) {
                                // An empty page swaps in the no-data adapter.
                                mAppealList.setAdapter(noDataAdapter);
                            } else {
                                // mAdapter is re-attached only while it holds no items, which
                                // covers the case where the no-data adapter was showing; a
                                // populated mAdapter is already attached.
                                if (mAdapter.isEmpty()) {
                                    mAppealList.setAdapter(mAdapter);
                                }
                            }
                            for (int i = 0; i < appealInfos.size(); i++) {

                                JSONObject jsonObject = appealInfos.getJSONObject(i);
                                VoteListBean voteListBean = JSON.parseObject(jsonObject.toString(), VoteListBean.class);
                                beansList.add(voteListBean);
                            }

// TODO: 这个判断和load more功能是有关系的，最好在Adapter中实现，这样比较独立，优化时效率较高
                            if (isAddDate) {
                                // Load-more response: the page is appended to the existing rows.
                                mAdapter.addNewData(beansList);
                                isAddDate = false;
                            } else {
                                // First load, search, department change or refresh: the rows are
                                // replaced with this page.
                                mAdapter.setData(beansList);

                                //判断如果现在是刷新 则设置刷新时间
                                if (isPullRefresh) {
                                    String cureentTime = TimeUitls.getTime().getFormatTime();
                                    mAppealList.setRefreshTime(cureentTime);
                                    isPullRefresh = false;
                                }

                            }
                            //恢复加载更多
                            stopLoading();
                            //根据总条数来确定是否开始 load加载更多功能
                            if (mTotalCount > 10) {
                                // Load-more is offered only when more than one page of 10 exists;
                                // for example, 10 items leaves it off and 11 turns it on.
                                mAppealList.setPullLoadEnable(true);
                            } else {
                                mAppealList.setPullLoadEnable(false);
                            }

                        } else { //服务器返回失败
                            if (isAddDate) {
                                mCurPage--;
                                isAddDate = false;
                            }
                            //恢复加载更多
                            stopLoading();
                            // On a server failure, the spinners are still stopped before the toast
                            // so the list does not stay stuck in its loading state.
                            Toast.makeText(getApplicationContext(), R.string.toast_exception, Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }


    /**
     * 初始化投票X列表
     */
    private void initViewForAppealList() {
        mAppealList = (XListView) findViewById(R.id.lv_appeal_list);
        // Initial refresh-time label shown until the first pull-refresh succeeds.
        mAppealList.setRefreshTime("您还未刷新过");
        mAppealList.setPullLoadEnable(false);//默认不开启 加载更多功能
        mAppealList.setXListViewListener(this);
        // mAdapter starts attached; getDataFormNet may later swap it with noDataAdapter.
        mAppealList.setAdapter(mAdapter);
        mAppealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header; for example, position 3 maps to adapter item 2.
                if (position == 0) return;
                if (position <= mAdapter.getCount()) {
                    VoteListBean voteListBean = mAdapter.getItem(position - 1);
                    String item_id = voteListBean.getID();

                    Intent intent = new Intent(GetVoteListActivity.this, WebViewActivity.class);
                    // The WebViewActivity receives the tag VOTE_STATISTICS and the vote item's ID.
                    intent.putExtra("intent_tag", Constants.VOTE_STATISTICS);
                    intent.putExtra("intent_id", item_id);
                    startActivity(intent);
                } else {
                    loadMore();
                }
            }
        });
    }

    @Click(R.id.toolbar_sublayout2)
    void selectDept() {
        // Started without a request code; the chosen department comes back through onSelectDept,
        // not onActivityResult.
        Intent intent = new Intent(this, SelectDepartTreeActivity.class);
        intent.putExtra("intent_id", selectDepartID);
        startActivity(intent);
    }

    @Click(R.id.toolbar_right)
    void toStatistics(){
        LogUtils.logi("选择的部门ID是"+selectDepartID);
        // Passes the current department ID and displayed name, then finishes, so the statistics
        // page replaces this one.
        Intent intent = new Intent(this, VoteStatisticsActivity_.class);
        intent.putExtra("department_ID",selectDepartID);
        intent.putExtra("department_name",mDepartName.getText());
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void onSelectDept(SelectDeptEvent event) {
        selectDepartID = event.getDeptID();
        mDepartName.setText(event.getDeptName());
        mCurPage = 1;
        // Reloads with the current keyword, so an active search filter is kept after a department
        // change.
        getDataFormNet(selectDepartID, searchKeyword);

    }

    /**
     * X列表 加载更多 刷新功能相关
     */
    @Override
    public void onRefresh() {
        progressDialog.show();
        // Only shows the dialog and schedules REFRESH; the reload itself happens in mHandler one
        // second later.
        mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
    }

    /**
     * X列表 加载更多 刷新功能相关
     */
    @Override
    public void onLoadMore() {
        loadMore();
    }

    private void loadMore() {
        // The last page is ceil(total/10). For example, with 25 items the last page is 3: moving
        // from page 2 to 3 requests data, and moving from 3 to 4 rolls back to 3 and shows the
        // last-page toast. With 20 items the last page is 2.
        mCurPage++;

        /** 此处为 分页公式,用来计算最终页数*/
            if ((mTotalCount % 10 != 0) && (((mTotalCount / 10) + 1) >= mCurPage)) {
                isAddDate = true;
                getDataFormNet(selectDepartID, searchKeyword);
              /*
                1、当总条数不是10的倍数时 用总条数/10+1得到最后一页的页数 需要mCurPage小于等于最后一页 如果大于最后一页 数据一定为null 所以不需要请求
              */
            } else if (mTotalCount % 10 == 0 && ((mTotalCount / 10) >= mCurPage)) {
            isAddDate = true;
            getDataFormNet(selectDepartID, searchKeyword);
              /*
                2、当正好是10的倍数时则需要 总条数/10得到最后一页的页数 同样有数据的页的标准一定是小于等于这个数的 超过这个数据一定为null 所以不需要请求
             */
        } else {
            //已是最后一页时 恢复自增的页码
            mCurPage -= 1;

            //停止刷新和加载更多
            mAppealList.stopLoadMore();
            Toast.makeText(getApplicationContext(), R.string.toast_lastpage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 停止加载
     */

    private void stopLoading() {
        // Runs after every response, so the dialog and both the header and footer indicators end
        // together.
        progressDialog.dismiss();
        mAppealList.stopLoadMore();
        mAppealList.stopRefresh();
    }

    protected Dialog progressDialog;
    private TextView title;
    /**
     * Current keyword, reused by load-more and department changes so extra pages stay filtered;
     * refresh and the clean icon reset it to empty.
     */
    private String searchKeyword = "";

    /**
     * 计算出对应的X列表需要Handle处理的方法
     */
    private Handler mHandler = new Handler() {
        // STOP_LOADING acts only while isStopLoad is true, and the null check covers a timeout
        // that arrives before the list is built.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == STOP_LOADING) {
                if (isStopLoad) {
                    //连接超时 停止加载并提醒用户
                    Toast.makeText(getApplicationContext(), R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                    if (mAppealList != null) {
                        stopLoading();
                    } else {
                        progressDialog.dismiss();
                    }

                }
            } else if (msg.what == REFRESH) {
                // Refresh resets to page 1 with an empty keyword; searchKeyword and the box are
                // cleared after the request, which was already built with an empty keyword.
                isPullRefresh = true;
                mCurPage = 1;
                getDataFormNet(selectDepartID, "");
                searchKeyword = "";
                searchText.setText("");
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending STOP_LOADING and REFRESH messages so the handler does not touch views
        // after destruction.
        mHandler.removeMessages(STOP_LOADING);
        mHandler.removeMessages(REFRESH);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

        // The search icon and the search text button run the same search; the clean icon clears
        // the box and keyword without reloading.
        switch (v.getId()) {
            case R.id.iv_search_action:
                searchAction();
                break;
            case R.id.iv_search_clean:
                if (searchText != null) {
                    searchText.setText("");
                }
                searchKeyword = "";
                break;

            case R.id.tv_search_action:
                searchAction();
                break;
        }
    }


    private void searchAction() {
        // Stores the typed text so later load-more and department reloads reuse the same filter.
        searchKeyword = searchText.getText().toString();
        mCurPage = 1;
        getDataFormNet(selectDepartID, searchKeyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择部门成功回调后 刷新列表
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                selectDepart = data.getStringExtra("DepartName");
                selectDepartID = data.getStringExtra("DepartID");
                searchKeyword = "";
                searchText.setText("");
                getDataFormNet(selectDepartID, "");
            }

        } else if (requestCode == REFRESH_LIST) {
            // A RESULT_OK for this request code triggers the same delayed refresh as pulling down.
            if (resultCode == RESULT_OK) {
                onRefresh();
            }
        }
    }
}
