/*
 * Shows a paged, searchable list of appeal records for one department, fetched with OkHttpUtils
 * and parsed with fastjson into an XListView. Every load goes through getDataFormNet, which builds
 * the URL from the user ID, department ID, current page and keyword. The flags isAddDate and
 * isPullRefresh decide whether a response is appended, replaced or stamped with a refresh time.
 * Pull-to-refresh, footer taps, search, EventBus department events and returning from the detail
 * screen all adjust mCurPage and the keyword before calling it. Page counting assumes ten records
 * per page.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.app.Dialog;
import android.content.Context;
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
import cn.com.torvivex.conghuamobileoffcing.adapter.AppealListAdapter;
import cn.com.torvivex.conghuamobileoffcing.adapter.NoDataAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.AppealInfosBean;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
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
 * <p>Describe:我要说话列表</p>
 */
@EActivity(R.layout.activity_appeal_list)
public class GetAppealActivity extends BaseAppComActivity implements XListView.IXListViewListener, View.OnClickListener {
    @ViewById(R.id.toolbar_subtitle1)
    TextView mSubtitle;
    @Extra("department_name")
    String selectDepart;
    @Extra("department_ID")
    String selectDepartID;
    @ViewById(R.id.toolbar_subtitle2)
    TextView mDepartName;
    @ViewById(R.id.toolbar_sublayout2)
    LinearLayout mSubLayout2;

    /**
     * Found in initViewForAppealList, which must run before any response arrives because both
     * callbacks call stopLoading on it.
     */
    private XListView mAppealList;
    private AppealListAdapter mAdapter;

    private static final int REFRESH_LIST = 5001;

    /**
     * mTotalCount holds the server's TotalCount from the last successful response; mCurPage is
     * 1-based and is rolled back whenever a load-more request fails or goes past the last page.
     */
    private int mTotalCount, mCurPage = 1;
    /**
     * isAddDate is set only by loadMore and tells the response handler to append rather than
     * replace; isPullRefresh is set by the delayed REFRESH message so that only pull refreshes
     * update the list's "last refreshed" text.
     */
    private boolean isAddDate = false,isPullRefresh =false;
    private final int STOP_LOADING = 5001;
    private boolean isStopLoad = true;
    private final int CHECK_CONNECT_TIME = 5000;
    protected int REFRESH = 5002;
    protected int REFRESH_TIME = 1000;
    protected Dialog progressDialog;
    private final int REQUEST_CODE = 1001;
    private String path;

    private ImageView searchAction;
    private ImageView searchClean;
    private EditText searchText;
    private TextView title;
    private NoDataAdapter noDataAdapter;//没有数据时的数据适配器


    //处理连接超时提示与延迟刷新列表的消息
    private Handler mHandler = new Handler() {
        // REFRESH reloads page 1 of the selected department with an empty keyword and clears the
        // search box; the request still runs if the search text held a keyword.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == STOP_LOADING) {
                if (isStopLoad) {
                    Toast.makeText(getApplicationContext(), R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                    if (mAppealList != null)
                        stopLoading();
                    else
                        progressDialog.dismiss();
                }
            } else if (msg.what == REFRESH) {
                //刷新加载最新的列表,设置为第一页，清空查询关键字
                isPullRefresh=true;
                mCurPage = 1;
                getDataFormNet(selectDepartID,"");
                searchKeyword ="";
                searchText.setText("");
            }
        }
    };
    private String searchKeyword="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must pair with the unregister in onDestroy, or the bus keeps a reference to
        // the destroyed activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs after the annotated views are bound; the department name comes from the launching
     * intent's extras.
     */
    @AfterViews
    void init(){
        super.initToolbar((Toolbar)findViewById(R.id.toolbar));
        setToolBarTitle("我要说话");

        // 部门级别大于1的用户不允许查看其它栏目
        if (MyConfig.userDeptLevel > 1)
            mSubLayout2.setVisibility(View.GONE);

        mSubtitle.setText("统计");
        mDepartName.setText(selectDepart);
        
        mAdapter = new AppealListAdapter();
        
        // 加载数据的等待动画
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        // Cancelable, so a back press can hide the spinner while the request keeps running;
        // stopLoading dismisses it again later.
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(R.string.pg_dialog_title);
        
        // 初始化搜索栏控件
        searchAction = (ImageView) findViewById(R.id.iv_search_action);
        searchAction.setOnClickListener(this);
        searchClean = (ImageView) findViewById(R.id.iv_search_clean);
        searchClean.setOnClickListener(this);
        searchText = (EditText) findViewById(R.id.et_search_input);
        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					searchAction();
				}
				// Returning false lets the Enter key event continue to the EditText's default
				// handling after the search is started.
				return false;
			}
		});
        findViewById(R.id.tv_search_action).setOnClickListener(this);


        noDataAdapter = new NoDataAdapter();
        initViewForAppealList();
        LogUtils.logi("selectDepartID = " +selectDepartID);
        // First load: page 1, no keyword, isAddDate false, so the response replaces the adapter
        // contents.
        getDataFormNet(selectDepartID,"");
    }



    /*
     *从网络获取列表数据
     */
    private void getDataFormNet(String DepartID, String keyword) {
        // The isShowing check prevents calling show twice, since onRefresh already shows the
        // dialog before this runs.
        if (!progressDialog.isShowing())
			progressDialog.show();
        String params = String.format(Cmoapi.APPEAL_LIST_PARAMS,MyConfig.userID, DepartID, mCurPage, keyword);
        path = Cmoapi.HOST_PORT.concat(Cmoapi.APPEAL_LIST).concat(params);
        LogUtils.logi("path ="+path);
        
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed load-more undoes the page increment from loadMore, so the next attempt
                // asks for the same page again.
                if (isAddDate) {
                    mCurPage--;
                    isAddDate = false;
                }
                isPullRefresh = false;
                stopLoading();
                Toast.makeText(getApplicationContext(), R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String responseText, int id) {
                LogUtils.logi("返回的Json字符串是 ："+responseText);
                JSONObject response = JSON.parseObject(responseText);
                boolean isSuccess = response.getBoolean("IsSuccess");
                JSONArray appealInfos = response.getJSONArray("AppealInfoList");
                if (isSuccess) {
                    mTotalCount = response.getInteger("TotalCount");
                    List<AppealInfosBean> beansList =new ArrayList<>();
                    // An empty result swaps in noDataAdapter; the next non-empty result puts
                    // mAdapter back only while mAdapter still holds no rows.
                    if (appealInfos.isEmpty())
                        mAppealList.setAdapter(noDataAdapter);
                    else {
                        if(mAdapter.isEmpty())
                            mAppealList.setAdapter(mAdapter);
                    }
                    AppealInfosBean appealInfosBean;
                    for (int i=0;i<appealInfos.size();i++){
                        JSONObject jsonObject = appealInfos.getJSONObject(i);
                        appealInfosBean = JSON.parseObject(jsonObject.toString(), AppealInfosBean.class);
                        beansList.add(appealInfosBean);
                    }
                    // Load-more results go after the existing rows; every other load (first load,
                    // search, refresh, department change) replaces them.
                    if (isAddDate) {
                        mAdapter.addNewData(beansList);
                        isAddDate = false;
                    } else {
                        mAdapter.setData(beansList);
                        if(isPullRefresh){
                            String data = TimeUitls.getTime().getFormatTime();
                            mAppealList.setRefreshTime(data);
                            isPullRefresh=false;
                        }
                    }
                    stopLoading();

                    // 通过判断列表总数量进行是否让加载更多可进行操作
                    if (mTotalCount > 10) {
                        mAppealList.setPullLoadEnable(true);
                    } else {
                        mAppealList.setPullLoadEnable(false);
                    }
                } else {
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

    private void initViewForAppealList() {
        mAppealList = (XListView) findViewById(R.id.lv_appeal_list);
        mAppealList.setRefreshTime("您还未刷新过");
        mAppealList.setPullLoadEnable(false);//首次加载时，必须的加载数据多于10条时，才能用
        mAppealList.setXListViewListener(this);
        mAppealList.setAdapter(mAdapter);
        // 点击列表进入详情
        mAppealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the XListView header, so data rows start at 1; a position past the
                // adapter count is the footer, e.g. with 10 rows position 11 runs loadMore.
                if (position != 0) { // 0为列表头部的位置
                    if (position <= mAdapter.getCount()) {
                        AppealInfosBean item = mAdapter.getItem(position - 1); // -1为减去列表头部占的位置，position值要和Bean中的值相对应
                        String item_id = item.getID();
                        int replyStatus = item.getReplyStatus();
                        Intent intent = new Intent(GetAppealActivity.this, AppealDetailActivity.class);
                        intent.putExtra("intent_id", item_id);
                        intent.putExtra("ReplyStatus", replyStatus);
                        // Uses REFRESH_LIST as the request code so that onActivityResult reloads
                        // the list when the detail screen returns RESULT_OK.
                        startActivityForResult(intent, REFRESH_LIST);
                    } else {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     *“选择栏目”按钮事件
     */
    @Click(R.id.toolbar_sublayout2)
    void selectDept(){
        // Started without a result code; the chosen department comes back through the
        // SelectDeptEvent handled in onSelectDept.
        Intent intent = new Intent(this,SelectDepartTreeActivity.class);
        intent.putExtra("intent_id",selectDepartID);
        startActivity(intent);
    }

    /**
     *“统计”按钮事件
     */
    @Click(R.id.toolbar_subtitle1)
    void toStatistics(){
        LogUtils.logi("选择的部门ID是"+selectDepartID);
        //将选择的部门名称与id传递给统计activity
        Intent intent=new Intent(GetAppealActivity.this,AppealStatisticsActivity_.class);
        intent.putExtra("intent_tag","appeal_type");
        intent.putExtra("department_ID",selectDepartID);
        // Passes the displayed name rather than selectDepart, so it reflects any department picked
        // since launch.
        intent.putExtra("department_name",mDepartName.getText());
        startActivity(intent);
        // Finishing here means this list is not left on the back stack behind the statistics
        // screen.
        finish();

    }

    /**
     * Keeps the current search keyword while switching department, and resets to page 1 so the
     * results replace the list.
     */
    @Subscribe
    public void onSelectDept(SelectDeptEvent event){
        selectDepartID = event.getDeptID();
        mDepartName.setText(event.getDeptName());
        mCurPage = 1;
        getDataFormNet(selectDepartID,searchKeyword);
    }


    @Override
    public void onRefresh() {
        progressDialog.show();
        // The reload happens one second later through the REFRESH message; onDestroy removes that
        // message if the activity closes first.
        mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }



    /**
     *加载更多
     */
    private void loadMore() {
        // The page is increased first and then checked against the page count, which is TotalCount
        // divided by ten, rounded up.
        mCurPage++;
        // TotalCount 25 gives 25 % 10 = 5 and 25 / 10 + 1 = 3 pages, so page 3 loads and page 4 is
        // refused; TotalCount 20 gives 2 pages, so page 3 is refused by the next branch.
        if (mTotalCount % 10 != 0 && mTotalCount / 10 + 1 >= mCurPage) {
            isAddDate = true;
            getDataFormNet(selectDepartID,searchKeyword);
        } else if (mTotalCount % 10 == 0 && mTotalCount / 10 >= mCurPage) {
            isAddDate = true;
            getDataFormNet(selectDepartID,searchKeyword);
        } else {
            // Past the last page, the increment is undone, the footer spinner stops and a
            // last-page toast is shown, with no request sent.
            mCurPage--;
            mAppealList.stopLoadMore();
            Toast.makeText(getApplicationContext(), R.string.toast_lastpage, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 停止加载
     */
    private void stopLoading() {
        // Stops the dialog and both list indicators whichever one started the load, so each
        // callback path can call it without knowing the trigger.
        progressDialog.dismiss();
        mAppealList.stopLoadMore();
        mAppealList.stopRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages keeps the delayed REFRESH from reloading and touching views
        // after the activity is destroyed.
        mHandler.removeMessages(STOP_LOADING);
        mHandler.removeMessages(REFRESH);
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_search_action:
                searchAction();
                break;
            case R.id.iv_search_clean:
                if (searchText!=null)
                    searchText.setText("");
                // Clearing only resets the keyword and box; the list keeps its filtered rows until
                // the next load.
                searchKeyword="";
                break;
            case R.id.tv_search_action:
                searchAction();
				break;
        }
    }

    private void searchAction(){
        // Always restarts at page 1 with isAddDate unchanged, so unless a load-more is still
        // pending, the search results replace the list.
        searchKeyword = searchText.getText().toString();
        mCurPage = 1;
        getDataFormNet(selectDepartID,searchKeyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK here replaces the department and clears the search, then reloads with an
        // empty keyword at the page number already held in mCurPage.
        if (requestCode==REQUEST_CODE){
            if (resultCode == RESULT_OK){
                selectDepart = data.getStringExtra("DepartName");
                selectDepartID = data.getStringExtra("DepartID");
                searchKeyword = "";
                searchText.setText("");
                getDataFormNet(selectDepartID,"");
            }
        } else if (requestCode == REFRESH_LIST) {
            if (resultCode == RESULT_OK) {
                // Returning from the detail screen with RESULT_OK goes through the same delayed
                // pull-refresh path, reloading page 1.
                onRefresh();
            }
        }
        
    }

}
