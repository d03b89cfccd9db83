/*
 * Shows a paged, searchable list of work guide entries from the server and opens one either by
 * tapping it or by scanning a QR code that carries a booking number. getDataFormNet builds a GET
 * request from the current page and keyword, and its callback replaces or appends the adapter data
 * depending on isAddDate. mCurPage, mTotalCount and searchKeyword are shared by search, load-more
 * and pull-to-refresh, so each entry point resets or advances the page before it requests. Detail
 * screens are started with REFRESH_LIST as the request code, and an OK result from them triggers a
 * refresh.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import cn.com.torvivex.conghuamobileoffcing.adapter.WorkGuideAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.WorkGuideListBean;
import cn.com.torvivex.conghuamobileoffcing.listener.NoDoubleClickListener;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.conghuamobileoffcing.utils.TimeUitls;
import cn.com.torvivex.xlistviewrefresh.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WorkGuideActivity extends BaseAppCompatActivity implements XListView.IXListViewListener, View.OnClickListener {

    private TextView title;
    private WorkGuideAdapter mAdapter;
    private XListView mAppealList;
    private ImageView searchAction;


    /**
     * 1-based page index sent as currentPageIndex; loadMore advances it and search and refresh
     * reset it to 1.
     */
    private int mCurPage = 1;
    /**
     * Total item count from the latest response; loadMore uses it with a page size of 10 to decide
     * whether another page exists.
     */
    private int mTotalCount;
    /**
     * When true, the next successful response is appended rather than replacing the list; loadMore
     * sets it and the callback clears it (a failed load-more also rolls mCurPage back).
     */
    private boolean isAddDate = false;


    protected Dialog progressDialog;

    private String selectDepartID = "";
    private String selectDepart = "";
    /**
     * Last submitted keyword, reused by loadMore so later pages match the same search; refresh and
     * the clean button reset it to empty.
     */
    private String searchKeyword = "";
    private ImageView searchClean;
    private EditText searchText;
    private NoDataAdapter noDataAdapter;
    private String path;

    /**
     * Request code for the scanner screen, kept apart from REFRESH_LIST in onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MyConfig.userDeptLevel == 2) {
            selectDepartID = MyConfig.userDeptID;
        }

        // initViews must run first because it creates mAdapter and progressDialog, which
        // initViewForAppealList and getDataFormNet use.
        initViews();
        initViewForAppealList();
        getDataFormNet("");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_list;
    }

    private void initViews() {
        TextView toolbarTitle = getToolbarTitle();
        toolbarTitle.setText("村办直通车");
        //二维码扫描预约号
        findViewById(R.id.ll_tb_right).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
               boolean permission= getPermission();
                if (permission) {
                    Intent intent = new Intent(WorkGuideActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                }
            }
        });
        mAdapter = new WorkGuideAdapter();
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        // Cancelable, so the back key can dismiss the loading dialog while a request is still
        // running.
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(R.string.pg_dialog_title);
        searchAction = (ImageView) findViewById(R.id.iv_search_action);
        searchAction.setOnClickListener(this);
        searchClean = (ImageView) findViewById(R.id.iv_search_clean);
        searchClean.setOnClickListener(this);

        searchText = (EditText) findViewById(R.id.et_search_input);

        // Enter hides the soft keyboard and runs the same search as the search buttons; returning
        // false leaves the key event to default handling.
        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager systemService = (InputMethodManager) WorkGuideActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchAction();

                }
                return false;
            }
        });
        findViewById(R.id.tv_search_action).setOnClickListener(this);
        noDataAdapter = new NoDataAdapter();
    }

    /**
     * Only checks and never requests: it returns true when CAMERA is already granted, and
     * otherwise logs, shows a toast and returns false.
     */
    private boolean getPermission() {
        boolean isHasPermission=false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            LogUtils.logi("没有权限");
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA);
            isHasPermission =false;
            Toast.makeText(this,"扫描二维码请先开启摄像头的权限",Toast.LENGTH_SHORT).show();
    } else {
            // Permission has already been granted
            isHasPermission =true;

    }
        return isHasPermission;
}

    /**
     * 网络请求数据
     */
    private void getDataFormNet(String keyWord) {
        // Keywords containing a single quote, < or > are rejected with a toast, and no request is
        // made, so the dialog and list stay unchanged.
        if (keyWord.contains("'")||keyWord.contains("<")||keyWord.contains(">")) {
            Toast.makeText(this, "搜索内容不能包含',<,>非法字符", Toast.LENGTH_SHORT).show();
        } else {
            // Avoids showing the dialog twice when onRefresh has already shown it.
            if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
            // For example, userID u1, page 2 and keyword abc give
            // ?userID=u1&currentPageIndex=2&searchContent=abc; the keyword is URL-encoded.
            String params = String.format("?userID=%s&currentPageIndex=%d&searchContent=%s",
                    MyConfig.userID, mCurPage, Uri.encode(keyWord));
            path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/GetWorkGuideList").concat(params);
            LogUtils.logi("path =" + path);
            OkHttpUtils
                    .get()
                    .url(path)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.logi("onError" + e.toString());
                            if (isAddDate) {
                                isAddDate = false;
                                mCurPage--;
                            }
                            isPullRefresh = false;
                            stopLoading();
                            Toast.makeText(getApplicationContext(), R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.logi("返回的Json字符串是 ：" + response);
                            JSONObject jsonObject = JSON.parseObject(response);
                            boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                            mTotalCount = jsonObject.getInteger("TotalCount");
                            JSONArray workGuideList = jsonObject.getJSONArray("WorkGuideList");

                            if (isSuccess) {
                                List<WorkGuideListBean> appealListBeans = new ArrayList<WorkGuideListBean>();
                                // An empty page swaps in the no-data adapter; a non-empty page
                                // reattaches mAdapter only while mAdapter holds no items yet.
                                if (workGuideList.isEmpty()) {
                                    mAppealList.setAdapter(noDataAdapter);

                                } else {
                                    if (mAdapter.isEmpty()) {
                                        mAppealList.setAdapter(mAdapter);
                                    }
                                }
                                // The parsed list goes to mAdapter even when it is empty, so
                                // mAdapter mirrors the latest response.
                                List<WorkGuideListBean> list = JSON.parseArray(workGuideList.toString(), WorkGuideListBean.class);

                                // Load-more pages are appended; the first page, a search or a
                                // refresh replaces the data.
                                if (isAddDate) {
                                    mAdapter.addNewData(list);
                                    isAddDate = false;
                                } else {
                                    //最新的数据
                                    mAdapter.setData(list);
                                    // Only a pull refresh updates the last-refreshed label on the
                                    // list header.
                                    if (isPullRefresh) {
                                        String formatTime = TimeUitls.getTime().getFormatTime();
                                        mAppealList.setRefreshTime(formatTime);
                                        isPullRefresh = false;
                                    }
                                }

                                stopLoading();
                                // Load-more is enabled only when there is more than one page of
                                // 10; for example, TotalCount 10 disables it and 11 enables it.
                                if (mTotalCount > 10) {
                                    mAppealList.setPullLoadEnable(true);
                                } else {
                                    mAppealList.setPullLoadEnable(false);
                                }

                            } else {
                                if (isAddDate) {
                                    isAddDate = false;
                                    mCurPage--;
                                }
                                isPullRefresh = false;
                                stopLoading();
                                Toast.makeText(getApplicationContext(), R.string.toast_exception, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        }
    }

    /**
     * 初始化ListView
     */
    private void initViewForAppealList() {
        mAppealList = (XListView) findViewById(R.id.lv_guide_list);

        mAppealList.setRefreshTime("您还未刷新过");
        mAppealList.setPullLoadEnable(false);
        mAppealList.setXListViewListener(this);
        mAppealList.setAdapter(mAdapter);

        mAppealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list's header row, so adapter item n sits at position n+1;
                // tapping position 3 opens item 2. A position past the adapter count is the
                // footer, which triggers loadMore.
                if (position == 0)
                    return;
                if (position <= mAdapter.getCount()) {
                    WorkGuideListBean item = mAdapter.getItem(position - 1);
                    String item_id = item.getID();
                    Intent intent = new Intent(WorkGuideActivity.this, WorkGuideDetailActivity.class);
                    intent.putExtra("intent_id", item_id);
                    // Using REFRESH_LIST as the request code makes onActivityResult refresh the
                    // list when the detail screen returns RESULT_OK.
                    startActivityForResult(intent, REFRESH_LIST);

                } else {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The dialog shows at once, and the handler's REFRESH branch reloads page 1 after
        // REFRESH_TIME milliseconds.
        progressDialog.show();
        mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Advances first, then checks that the page exists; the page count is total divided by 10,
        // rounded up. With 23 items, 23 % 10 is 3 and 23 / 10 + 1 is 3, so pages 2 and 3 load and
        // a request for page 4 is rolled back. With 20 items, page 3 is rolled back.
        mCurPage++;
        if (mTotalCount % 10 != 0 && mTotalCount / 10 + 1 >= mCurPage) {
            isAddDate = true;
            getDataFormNet(searchKeyword);
        } else if (mTotalCount % 10 == 0 && mTotalCount / 10 >= mCurPage) {
            isAddDate = true;
            getDataFormNet(searchKeyword);
        } else {
            // Rolls back so mCurPage stays on the last page actually loaded.
            mCurPage--;
            mAppealList.stopLoadMore();
            Toast.makeText(getApplicationContext(), R.string.toast_lastpage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 停止加载更多
     */
    private void stopLoading() {
        progressDialog.dismiss();
        mAppealList.stopLoadMore();
        mAppealList.stopRefresh();
    }

    private static final int REFRESH_LIST = 5001;
    private boolean isPullRefresh = false;
    /**
     * The handler's timeout message code.
     */
    private final int STOP_LOADING = 5001;

    /**
     * While true, a STOP_LOADING message shows the timeout toast and stops the loading indicators.
     */
    private boolean isStopLoad = true;
    private final int CHECK_CONNECT_TIME = 5000;
    /**
     * Message code and delay in milliseconds used by onRefresh.
     */
    protected int REFRESH = 5002;
    protected int REFRESH_TIME = 1000;

    private final int REQUEST_CODE = 1001;


    /**
     * Created on the UI thread during construction, so messages run there. STOP_LOADING reports a
     * timeout and stops indicators, dismissing only the dialog if the list is not set up. REFRESH
     * reloads page 1 with no keyword and clears the search box.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == STOP_LOADING) {
                if (isStopLoad) {
                    Toast.makeText(getApplicationContext(), R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                    if (mAppealList != null) {
                        stopLoading();
                    } else {
                        progressDialog.dismiss();
                    }
                }
            } else if (msg.what == REFRESH) {
                isPullRefresh = true;
                mCurPage = 1;
                // The empty keyword is passed directly, so clearing searchKeyword afterwards does
                // not change this request.
                getDataFormNet("");

                searchKeyword = "";
                searchText.setText("");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_search_action:
                searchAction();
                break;

            // Clears only the text and keyword; the list keeps its current results until the next
            // search or refresh.
            case R.id.iv_search_clean:
                if (searchText != null)
                    searchText.setText("");
                searchKeyword = "";
                break;
            case R.id.tv_search_action:
                searchAction();
                break;
            default:
                break;
        }

    }

    /**
     * isAddDate is left false, so the results replace the list starting from page 1.
     */
    private void searchAction() {

        searchKeyword = searchText.getText().toString();
        mCurPage = 1;
        getDataFormNet(searchKeyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from a detail screen reloads page 1 through the same delayed path as
        // pull-to-refresh.
        if (requestCode == REFRESH_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        } else if (requestCode==SCANNIN_GREQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    // Type 1 carries decoded text in result_string and type 2 shows a failure
                    // toast; other values are ignored.
                    if (bundle.getInt("result_type") == 1) {

                        String string_content = bundle.getString("result_string");
                        // The content must have at least five characters and start with the fixed
                        // five-character prefix. The prefix is stripped and the rest is passed as
                        // the qrcode extra, so 12 characters yield a 7-character booking number.
                        if (string_content.length()<5){
                            Toast.makeText(this, "请扫描正确的预约号二维码", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String substring = string_content.substring(0, 5);
                        if (!"fits@".equals(substring)){
                            Toast.makeText(this, "请扫描正确的预约号二维码", Toast.LENGTH_LONG).show();
                        }else {
                            string_content = string_content.substring(5, string_content.length());
                            Toast.makeText(this, "扫描预约号:" + string_content, Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(this, WorkGuideDetailActivity.class);
                            intent.putExtra("qrcode", string_content);
                            startActivityForResult(intent, REFRESH_LIST);
                        }

                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }

            }
        }

    }

}
