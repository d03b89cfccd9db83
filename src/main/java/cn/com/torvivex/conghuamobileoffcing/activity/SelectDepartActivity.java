/*
 * Lets the user pick a department from those returned for their own department and hands the
 * choice back to the caller as an activity result. onCreate builds the list, prepares the progress
 * dialog and then requests the departments. That order matters because the request shows the
 * dialog at once. A tap returns the row's name and ID under DepartName and DepartID with RESULT_OK
 * and closes the screen.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.SelectDepartAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.DepartBean;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class SelectDepartActivity extends BaseAppCompatActivity {

    private ListView mDepartList;
    private SelectDepartAdapter mAdapter;
    /**
     * Parsed department list backing the adapter; it is replaced on each successful load.
     */
    private List<DepartBean> mDepart;
    private String mSelectID = "";
    private Dialog progressDialog;
    private TextView msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // initProgress must come before getDataFromNet, which calls progressDialog.show() straight
        // away.
        initProgress();
        getDataFromNet();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_type;
    }


    private void initViews() {
        mDepartList = (ListView) findViewById(R.id.lv_type_select);
        mDepartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Name and ID are read from the adapter at the tapped position, so when the
                // leading extra entry exists, position 0 returns that entry.
                String Depart = mAdapter.getSelectDepartTitle(position);
                String selectDepartID=mAdapter.getSelectDepartID(position);
                Intent intent = new Intent();
                intent.putExtra("DepartName", Depart);
                intent.putExtra("DepartID",selectDepartID);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }

    public void getDataFromNet() {
        String userDeptID = MyConfig.userDeptID;
        // The request is scoped by the user's own department ID from MyConfig, not by any intent
        // extra.
        String params = String.format("?deptID=%s", userDeptID);
        String path = Cmoapi.HOST_PORT.concat("/Api/Department/GetDepartListByDeptID").concat(params);
        LogUtils.logi("path = " + path);
        progressDialog.show();
        OkHttpUtils.get().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error the dialog closes and a generic error toast is shown; the
                // list keeps whatever adapter it had.
                LogUtils.logi("onError");
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.toast_exception, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject jsonObject = JSON.parseObject(response);
                LogUtils.logi("jsonObject =" + jsonObject.toString());
                Boolean result=jsonObject.getBoolean("IsSuccess");
                if(result){
                    JSONArray mJsonArray = jsonObject.getJSONArray("DepartList");
                    mDepart = JSON.parseArray(mJsonArray.toString(), DepartBean.class);
                    // Users not at department level 2 get a leading "全部" entry with an empty ID,
                    // so choosing it returns an empty DepartID.
                    if (MyConfig.userDeptLevel != 2) {
                        DepartBean departBean = new DepartBean("", "全部", "", "", true, "","");
                        mDepart.add(0, departBean);
                    }
                    // A new adapter is built over the new list on each successful load and
                    // replaces the previous one.
                    mAdapter = new SelectDepartAdapter(mDepart);
                    mDepartList.setAdapter(mAdapter);
                    progressDialog.dismiss();
                }else{
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.toast_exception, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initProgress() {
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Sets the message view of the shared dialog layout to a loading notice.
        msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("数据正在加载中，请稍候");

    }


}
