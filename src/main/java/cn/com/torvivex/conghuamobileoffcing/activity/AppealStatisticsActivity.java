/*
 * Shows server-generated statistics for either work items or appeals in a web view, filtered by
 * item type, date range and department. intent_tag picks the endpoints and the title; init sets up
 * the toolbar, a type-selection popup and today's date, then loads the type list and requests the
 * first statistics URL. getStatisticsUrl runs again whenever the type or department changes.
 * Department changes arrive as a SelectDeptEvent on the EventBus, which is registered in onCreate
 * and unregistered in onDestroy. The returned URL is handed to initWebView from the base class.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.AppealTypeAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.AppealTypeBean;
import cn.com.torvivex.conghuamobileoffcing.beans.AppealtypeChildrenBean;
import cn.com.torvivex.conghuamobileoffcing.eventbus.SelectDeptEvent;
import cn.com.torvivex.conghuamobileoffcing.utils.DividerItemDecoration;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EActivity(R.layout.activity_appeal_statistics)
public class AppealStatisticsActivity extends StatisticsWebViewActivity{

    @ViewById(R.id.tv_statistics_type)
    TextView mType;
    @ViewById(R.id.tv_statistics_pullDown)
    ImageView mPullDown;

    @ViewById(R.id.toolbar_subtitle2)
    TextView mDepartName;
    @ViewById(R.id.toolbar_sublayout2)
    LinearLayout mSubLayout2;

    /**
     * Compared against "dowork_type" and "appeal_type"; for any other value neither a title nor an
     * endpoint is chosen.
     */
    @Extra("intent_tag")
    String mIntentTag;                  //我的事项类型分为dowork和appeal

    /**
     * Department whose statistics are shown; onSelectDept replaces it. It is sent as searchDeptID
     * and passed on to the list screen.
     */
    @Extra("department_ID")
    String mDeptID;
    @Extra("department_name")
    String mDeptName;

    private AppealTypeAdapter typeAdapter;
    private PopupWindow popupWindow;
    private final int CURR_WEEK = 1010;
    private final int CURR_MONTH = 1011;
    private final int CURR_YEAR = 1012;
    private final int LAST_YEAR = 1013;

    //选中的事项类型ID
    private String mSelectTypeID = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events stop reaching this screen once it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void init()
    {
        initToolbar((Toolbar) findViewById(R.id.toolbar));

        if(mIntentTag.equals("dowork_type"))
            setToolBarTitle("我要办事");
        else if(mIntentTag.equals("appeal_type"))
            setToolBarTitle("我要说话");
        //不是局级部门则影藏切换部门
        if(MyConfig.userDeptLevel > 1)
            mSubLayout2.setVisibility(View.GONE);
        else
            mDepartName.setText(mDeptName);


        //popup
        View popupView = LayoutInflater.from(this).inflate(R.layout.property_pop,null);
        RecyclerView appealTypeList = (RecyclerView) popupView.findViewById(R.id.rv_appealType_list);
        appealTypeList.setLayoutManager(new LinearLayoutManager(this));
        appealTypeList.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
        typeAdapter = new AppealTypeAdapter(R.layout.item_appeal_type);
        // Picking a type stores its ID and title, closes the popup and reloads the statistics with
        // the new filter.
        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppealtypeChildrenBean item = typeAdapter.getItem(position);
                mSelectTypeID = item.getID();
                mType.setText(item.getTitle());
                popupWindow.dismiss();
                getStatisticsUrl();
            }
        });
        appealTypeList.setAdapter(typeAdapter);

        // Measuring with UNSPECIFIED gives the content's natural size, which then becomes the
        // popup's fixed width and height.
        popupView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());
        popupWindow.setAnimationStyle(R.style.property_popup_window_anim);
        // With a background set and the popup focusable and outside-touchable, a touch outside
        // closes it and fires the dismiss listener, which undims the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //popup收起时更改背景灰度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundLight();
            }
        });

        // Both date fields start at today's date in unpadded year-month-day form; Calendar.MONTH
        // is zero-based, so month index 0 is shown as 1.
        Calendar localCalendar = Calendar.getInstance();
        int mYear = localCalendar.get(Calendar.YEAR);
        int mMouth = localCalendar.get(Calendar.MONTH) + 1 ;
        int mDay = localCalendar.get(Calendar.DAY_OF_MONTH);
        mSelectStartDate.setText(mYear + "-"+ mMouth + "-" + mDay);
        mSelectEndDate.setText(mYear + "-"+ mMouth + "-" + mDay);
        mTimePeriod1.setChecked(true);
        // The type list is fetched asynchronously while the first statistics request goes out with
        // the initial type filter.
        getAppealType();
        getCurrMonth();
        getStatisticsUrl();
    }

    @Override
    protected void getStatisticsUrl() {
        String path = "";
        if(mIntentTag.equals("dowork_type"))
            path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/WorkInfoStatistics");

        else{
            if(mIntentTag.equals("appeal_type"))
                path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/ApealInfoStatistics");
        }
        // Type, dates and department are read at call time, so each call reflects the latest
        // selections; the dates are sent exactly as the text shown in the two date fields.
        String mParmas = String.format("?userID=%s&typeID=%s&beginDate=%s&endDate=%s&searchDeptID=%s",
                MyConfig.userID,mSelectTypeID,mSelectStartDate.getText(),mSelectEndDate.getText(),mDeptID);
        path = path.concat(mParmas);
        LogUtils.logi("path = "+ path);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError"+e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject object = JSON.parseObject(response);
                Boolean isSuccess = object.getBoolean("IsSuccess");
                // Only a successful response loads the web view; failures and errors leave the
                // current page unchanged.
                if (isSuccess){
                    String url = object.getString("URL");
                    initWebView(url);
                }

            }
        });
    }

    @Click(R.id.ll_statistics_select_dept)
    void selectDept()
    {
        Intent intent = new Intent(this,SelectDepartTreeActivity.class);
        intent.putExtra("intent_id",mDeptID);
        startActivity(intent);
    }

    @Click(R.id.tv_statistics_top_right_button)
    void toList()
    {
        // Opens the list screen that matches intent_tag for the same department and finishes this
        // screen, so pressing back does not return here.
        Intent intent = null;
        if(mIntentTag.equals("dowork_type"))
            intent = new Intent(this, GetDoWorkActivity_.class);
        else if(mIntentTag.equals("appeal_type"))
            intent = new Intent(this, GetAppealActivity_.class);

        intent.putExtra("department_ID",mDeptID);
        intent.putExtra("department_name",mDeptName);
        startActivity(intent);
        finish();
    }

    @Click(R.id.ll_statistics_type)
    void selectType()
    {
        // Dims the window before showing the popup 50 px to the right of the arrow; the dismiss
        // listener restores full brightness however the popup closes.
        setBackgroundDark();
        popupWindow.showAsDropDown(mPullDown, 50, 0);
    }

    /**
     * Receives the department chosen in SelectDepartTreeActivity, which is started without a
     * result request, updates the label and reloads the statistics.
     */
    @Subscribe
    public void onSelectDept(SelectDeptEvent event)
    {
        mDeptID = event.getDeptID();
        mDeptName =event.getDeptName();
        mDepartName.setText(mDeptName);
        getStatisticsUrl();
    }


    private void setBackgroundDark()
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // An alpha of 0.7 dims the whole window behind the popup; setBackgroundLight sets it back
        // to 1.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    private void setBackgroundLight()
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds the popup list: a leading entry titled 全部 with an empty ID, followed by the children
     * of every top-level type in server order. The top-level types themselves are not listed. On
     * failure a toast is shown and the adapter keeps its current data.
     */
    public void getAppealType()
    {
        String path ="";
        if(mIntentTag.equals("dowork_type"))
            path = Cmoapi.HOST_PORT.concat("/Api/DoWork/GetDoWorkType");
        else if(mIntentTag.equals("appeal_type"))
            path = Cmoapi.HOST_PORT.concat("/Api/AppealInfo/GetAppealType");

        LogUtils.logi("path = "+path);
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.logi("onError");
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject jsonObject = JSON.parseObject(response);

                List<AppealtypeChildrenBean> allChildren= new ArrayList<>();
                allChildren.add(new AppealtypeChildrenBean("","全部"));
                LogUtils.logi("jsonObject ="+jsonObject.toString());
                // IsSuccess is unboxed here, so the field must be present in the response.
                Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                if (isSuccess){
                    JSONArray appealType = jsonObject.getJSONArray("AppealType");
                    LogUtils.logi("appealType = "+appealType.toString());
                    List<AppealTypeBean> mAppealTypes = JSON.parseArray(appealType.toString(),AppealTypeBean.class);
                    for (int i = 0;i<mAppealTypes.size();i++){
                        AppealTypeBean superType = mAppealTypes.get(i);
                        List<AppealtypeChildrenBean> childrens = superType.getChildren();
                        for(AppealtypeChildrenBean children:childrens)
                            allChildren.add(children);
                    }

                    typeAdapter.setNewData(allChildren);
                }
                else{
                    Toast.makeText(getApplicationContext(),R.string.toast_exception,Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
