/*
 * Shows a paged, searchable list of registered users fetched from the server ten rows per page,
 * with pull-to-refresh and load-more through XListView. Every load goes through getDataFormNet,
 * and what it does depends on state set just before the call. mCurPage picks the page, isAddDate
 * chooses append or replace, and isPullRefresh asks for the refresh time to be stamped. Tapping a
 * row opens its detail screen for a result, and a RESULT_OK return starts a delayed refresh
 * through mHandler. The toolbar link swaps this screen for the statistics screen.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.NoDataAdapter;
import cn.com.torvivex.conghuamobileoffcing.adapter.RegisterUserAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.RegisUserBean;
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

public class RegisterActivity extends BaseAppCompatActivity implements XListView.IXListViewListener,
        View.OnClickListener {
    /**
     * Request code used when opening a user's detail screen. STOP_LOADING, of the same value, is
     * the message code for the connection-timeout branch of mHandler.
     */
    private static final int REFRESH_LIST = 5001;
    private XListView mAppealList;
    /**
     * One-based page number sent with each request. It is reset to 1 by refresh and new searches
     * and incremented by loadMore.
     */
    private int mCurPage = 1;
    /**
     * TotalCount from the last successful response. loadMore uses it for the page count, and the
     * response handler uses it to decide whether load-more is enabled.
     */
    private int mTotalCount;
    private RegisterUserAdapter mAdapter;
    /**
     * Set by loadMore so that the next response is appended to the adapter instead of replacing
     * it; cleared once that response is handled.
     */
    private boolean isAddDate = false;
    /**
     * Set by the delayed refresh so that the next replacing response also stamps the list's
     * refresh time.
     */
    private boolean isPullRefresh = false;
    private final int STOP_LOADING = 5001;
    private boolean isStopLoad = true;
    private final int CHECK_CONNECT_TIME = 5000;
    protected Dialog progressDialog;
    private String path;
    private NoDataAdapter noDataAdapter;
    /**
     * Message code that runs the delayed refresh. REFRESH_TIME is the delay in milliseconds before
     * mHandler handles it.
     */
    protected int REFRESH = 5002;
    protected int REFRESH_TIME = 1000;
    private final int REQUEST_CODE = 1001;
    private ImageView searchClean;
    private ImageView searchAction;
    private EditText searchText;
    private TextView title;

    /**
     * Runs on the main thread. On REFRESH it returns to page 1, reloads with no keyword and clears
     * both the stored and the displayed search text, so a refresh always drops any active search.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == STOP_LOADING) {
                // 进入此时为连接超时
                if (isStopLoad) {
                    // Timeout case: shows a toast and ends whichever loading indicator applies,
                    // the list's indicators when the list exists and otherwise just the progress
                    // dialog.
                    Toast.makeText(getApplicationContext(), R.string.toast_con_timeout,
                            Toast.LENGTH_SHORT).show();
                    if (mAppealList != null) {
                        stopLoading();
                    } else {
                        progressDialog.dismiss();
                    }

                }
            } else if (msg.what == REFRESH) {
                isPullRefresh = true;
                mCurPage = 1;
                getDataFormNet("");
                searchKeyword="";
                searchText.setText("");
            }
        }
    };

    private String selectDepartID = "";
    private String selectDepart = "";
    /**
     * Keyword of the last search; loadMore reuses it so that later pages stay within the same
     * search.
     */
    private String searchKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Users at department level 2 get their own department as the default selection.
        if (MyConfig.userDeptLevel == 2) {
            selectDepartID = MyConfig.userDeptID;
        }
        // initViews must run first because it creates mAdapter and progressDialog, which the list
        // setup and the first request both use.
        initViews();
        initViewForAppealList();
        getDataFormNet("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regis_list;
    }

    private void initViews() {
        getToolbarTitle().setText("注册验证");
        findViewById(R.id.toolbar_sublayout2).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.toolbar_subtitle1)).setText("统计");

        findViewById(R.id.toolbar_sublayout1).setOnClickListener(this);

        mAdapter = new RegisterUserAdapter();
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg))
                .setText(R.string.pg_dialog_title);

        searchAction = (ImageView) findViewById(R.id.iv_search_action);
        searchAction.setOnClickListener(this);
        searchClean = (ImageView) findViewById(R.id.iv_search_clean);
        searchClean.setOnClickListener(this);
        searchText = (EditText) findViewById(R.id.et_search_input);
        // Enter in the search box hides the soft keyboard and runs the same search as the search
        // buttons. Returning false lets the key event continue to the EditText.
        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean back = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchAction();
                }
                return back;
            }
        });

        findViewById(R.id.tv_search_action).setOnClickListener(this);
        noDataAdapter = new NoDataAdapter();
    }

    /**
     * 获取网络数据
     *
     * @param keyword
     */
    private void getDataFormNet(String keyword) {
        // A keyword containing a single quote or an angle bracket is rejected with a toast, and no
        // request is sent.
        if (keyword.contains("'") || keyword.contains("<") || keyword.contains(">")) {
            Toast.makeText(this, "搜索内容不能包含',<,>非法字符", Toast.LENGTH_SHORT).show();
        } else {

            // The dialog is shown only if it is not already visible, because onRefresh may have
            // shown it first.
            if (!progressDialog.isShowing()) {
                LogUtils.logi("show");
                progressDialog.show();
            }
            String userid = MyConfig.userID;
            // The format takes the user ID, keyword and page number in that order. The resulting
            // path is also kept in a field.
            String params = String.format(Cmoapi.REGISTER_USER_LIST_PARAMS, userid, keyword, mCurPage);
            path = Cmoapi.HOST_PORT.concat(Cmoapi.REGISTER_USER_LIST).concat(params);
            LogUtils.logi("path =" + path);
            OkHttpUtils.get().url(path).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {

                    LogUtils.logi("onError" + e.toString());
                    if (isAddDate) {
                        mCurPage--;
                        isAddDate = false;
                    }
                    isPullRefresh = false;
                    stopLoading();
                    Toast.makeText(getApplicationContext(), R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String json, int i) {
                    LogUtils.logi("返回的Json字符串是 ：" + json);

                    JSONObject jsonObject = JSON.parseObject(json);
                    boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                    JSONArray adviceList = jsonObject.getJSONArray("UserList");
                    // A missing UserList is treated as an empty array, so it follows the same
                    // no-data path as an empty page.
                    if (adviceList == null) {
                        adviceList = new JSONArray();
                    }
                    if (isSuccess) {
                        mTotalCount = jsonObject.getInteger("TotalCount");
                        List<RegisUserBean> beansList = new ArrayList<>();
                        // An empty page swaps in the no-data adapter. A non-empty page reattaches
                        // mAdapter only when it holds nothing, which restores it after the no-data
                        // adapter had been shown.
                        if (adviceList.isEmpty()) {
                            mAppealList.setAdapter(noDataAdapter);
                        } else {
                            if (mAdapter.isEmpty()) {
                                mAppealList.setAdapter(mAdapter);
                            }
                        }
                        beansList = JSON.parseArray(adviceList.toString(), RegisUserBean.class);
                        // A load-more response is appended and the flag cleared; any other load
                        // replaces the adapter's data.
                        if (isAddDate) {
                            mAdapter.addNewData(beansList);
                            isAddDate = false;

                        } else {
                            mAdapter.setData(beansList);
                            if (isPullRefresh) {
                                String refreshTime = TimeUitls
                                        .getTime().getFormatTime();
                                mAppealList.setRefreshTime(refreshTime);
                                isPullRefresh = false;
                            }
                        }
                        stopLoading();
                        // With ten rows per page, load-more is offered only when the total is more
                        // than one page. For example, a TotalCount of 10 disables it and 11
                        // enables it.
                        if (mTotalCount > 10) {
                            mAppealList.setPullLoadEnable(true);
                        } else {// 加载的时候发现当前已是最后数据，下次不在执行
                            mAppealList.setPullLoadEnable(false);
                        }


                    } else {
                        // When IsSuccess is false the indicators stop and a generic error toast
                        // appears; the adapter's data is left unchanged and a load-more gives its
                        // page back.
                        if (isAddDate) {
                            mCurPage--;
                            isAddDate = false;
                        }
                        stopLoading();
                        Toast.makeText(getApplicationContext(), R.string.toast_exception, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * 初始化注册用户列表
     */
    private void initViewForAppealList() {

        mAppealList = (XListView) findViewById(R.id.lv_guide_list);
        // Load-more starts disabled and is turned on only after a response reports more than ten
        // rows.
        mAppealList.setRefreshTime("您还未刷新过");
        mAppealList.setPullLoadEnable(false);
        mAppealList.setXListViewListener(this);
        mAppealList.setAdapter(mAdapter);
        mAppealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 is skipped and the row is read at position - 1, so the code treats
                // the list as offset by one header row. A position past the adapter's count is
                // treated as the load-more footer.
                if (position != 0) {
                    if (position <= mAdapter.getCount()) {
                        RegisUserBean item = mAdapter
                                .getItem(position - 1);
                        String item_id = item.getID();
                        Intent intent = new Intent(RegisterActivity.this,
                                RegisterDetailActivity.class);
                        intent.putExtra("intent_id", item_id);
                        // REFRESH_LIST is the request code checked in onActivityResult.
                        startActivityForResult(intent, REFRESH_LIST);
                    } else {
                        loadMore();
                    }
                }
            }
        });
    }


    // ==================================【xlistview】======================================
    public void onRefresh() {// 刷新请求，数据重新加载
        // The reload itself waits REFRESH_TIME ms in mHandler; the dialog is shown now so the wait
        // is visible.
        progressDialog.show();
        mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
    }

    public void onLoadMore() {
        // 加载更多数据， 和refresh差不多
        loadMore();
    }

    /**
     * 加载更多数据
     */
    private void loadMore() {
        // The page is advanced first and then checked against ceil(TotalCount / 10); past the last
        // page the increment is undone. For example, TotalCount 25 gives 3 pages: moving to page 3
        // loads, while moving to page 4 rolls back to 3 with a last-page toast. TotalCount 20
        // gives 2 pages.
        mCurPage++;
        // 一页十条，取余不为 0 时总页数为整除结果加一
        if (mTotalCount % 10 != 0) {
            if (mTotalCount / 10 + 1 >= mCurPage) {
                isAddDate = true;
                getDataFormNet(searchKeyword);
            } else {
                mCurPage--;
                mAppealList.stopLoadMore();
                Toast.makeText(getApplicationContext(), R.string.toast_lastpage,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // 取余为0，总页数即为整除结果
            if (mTotalCount / 10 >= mCurPage) {
                isAddDate = true;
                getDataFormNet(searchKeyword);
            } else {
                mCurPage--;
                mAppealList.stopLoadMore();
                Toast.makeText(getApplicationContext(), R.string.toast_lastpage,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ends every loading indicator: the dialog, the load-more footer and the pull-refresh header.
     */
    private void stopLoading() {
        progressDialog.dismiss();
        mAppealList.stopLoadMore();
        mAppealList.stopRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending timeout and refresh messages so none are handled after the activity is
        // destroyed.
        mHandler.removeMessages(STOP_LOADING);
        mHandler.removeMessages(REFRESH);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search_action:
                searchAction();
                break;
            case R.id.iv_search_clean:
                // Clearing empties the box and the stored keyword but does not reload the list.
                if(searchText!=null){
                    searchText.setText("");
                }
                searchKeyword="";
                break;
            case R.id.tv_search_action:
                searchAction();
                break;
            case R.id.toolbar_sublayout1:
                LogUtils.logi("选择的部门ID是" + selectDepartID);
                // Opens statistics for the user's own department from MyConfig and finishes this
                // screen, so the two screens replace each other.
                Intent intent = new Intent(RegisterActivity.this, RegistStatisticsActivity_.class);
                intent.putExtra("department_ID",MyConfig.userDeptID);
                startActivity(intent);
                finish();
                break;

        }
    }

    private void searchAction() {
        // A new search restarts at page 1 so its results begin from the first page.
        searchKeyword = searchText.getText().toString();
        mCurPage = 1;
        getDataFormNet(searchKeyword);
    }


    protected void onActivityResult(int requestCode, int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from the detail screen opened with REFRESH_LIST starts a
        // refresh; other results leave the list as it is.
        if(requestCode==REFRESH_LIST&&resultCode== Activity.RESULT_OK){
            onRefresh();
        }
    }

}
