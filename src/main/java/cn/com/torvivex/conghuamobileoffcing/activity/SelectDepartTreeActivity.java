/*
 * Shows the department tree fetched from the server and lets the user pick one department.
 * onCreate reads the current department ID, sets up the toolbar and list, then starts the request.
 * The response is flattened into mTypes, the node matching the passed ID is pre-checked, and the
 * adapter is created. Submitting posts a SelectDeptEvent with the chosen node's ID and name, then
 * closes the screen.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.DepartTreeBean;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.eventbus.SelectDeptEvent;
import cn.com.torvivex.conghuamobileoffcing.listener.NoDoubleClickListener;
import cn.com.torvivex.conghuamobileoffcing.treelist.Node;
import cn.com.torvivex.conghuamobileoffcing.treelist.SimpleTreeRecyclerAdapter;
import cn.com.torvivex.conghuamobileoffcing.utils.DividerItemDecoration;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择司局地区
 */
public class SelectDepartTreeActivity extends BaseAppComActivity {

    private RecyclerView mDepartList;
    String mDeptID;
    private List<Node> mTypes;
    private SimpleTreeRecyclerAdapter mAdapter;
    private Node mSelectNode;
    private String mSelectID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_tree);

        //获取传递过来的部门ID
        mDeptID = getIntent().getStringExtra("intent_id");

        // Filled only by foreachNodeBean, so it must exist before the response arrives.
        mTypes = new ArrayList<Node>();
        initViews();

        getDataFromNet();

    }


    /**
     * 初始化视图
     */

    private void initViews() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("选择地区");
        setRightText("提交");

        //--------------------设置右上角按钮的点击事件-------------------
        getRightImgView().setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // mAdapter stays null until the network response is handled, so pressing submit
                // before then shows the prompt instead of failing.
                Node seletcNode = mAdapter == null ? null : mAdapter.getSeletcNode();
                if (seletcNode == null) {
                    Toast.makeText(SelectDepartTreeActivity.this, "请选择一个地点", Toast.LENGTH_SHORT).show();
                } else {
                    SelectDeptEvent selectDepartEvent = new SelectDeptEvent(seletcNode.getId(), seletcNode.getName());
                    // The result goes back through the default EventBus rather than setResult, so
                    // only registered subscribers receive the selection.
                    EventBus.getDefault().post(selectDepartEvent);
                    finish();
                }
            }
        });
        //--------------------------------------------------------
        mDepartList = (RecyclerView) findViewById(R.id.rl_type_select);
        mDepartList.setLayoutManager(new LinearLayoutManager(this));
        mDepartList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

    }

    /**
     * 从网络获取数据
     */

    public void getDataFromNet() {
        String path = Cmoapi.HOST_PORT.concat("/Api/Department/GetDepartTreeListByWorkID").concat("?workID=").concat(MyConfig.workID);
        LogUtils.logi("path = " + path);
        OkHttpUtils
                .get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError");
                        Toast.makeText(getApplicationContext(), R.string.toast_exception, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // The response must carry IsSuccess and, on success, the lstDeptTree
                        // array; nested children are parsed into DepartTreeBean lists by fastjson.
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean success = jsonObject.getBoolean("IsSuccess");
                        if (success) {
                            JSONArray departList = jsonObject.getJSONArray("lstDeptTree");
                            //解析departList
                            List<DepartTreeBean> depart = JSON.parseArray(departList.toString(), DepartTreeBean.class);
                            //加入到mTypes中
                            foreachNodeBean(depart);


                            // Built only after the whole tree is flattened, so the adapter sees
                            // every node and the pre-selected one.
                            mAdapter = new SimpleTreeRecyclerAdapter(mDepartList, SelectDepartTreeActivity.this, mTypes,
                                    2, R.mipmap.retract_icon, R.mipmap.unfold_icon);
                            // Can be null when no node ID equals mDeptID; the submit handler
                            // then relies on the user's own choice.
                            mAdapter.setSelectNode(mSelectNode);
                            mDepartList.setAdapter(mAdapter);

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.toast_exception, Toast.LENGTH_SHORT).show();
                        }
                    }

                });

    }

    /**
     * 对DepartTreeBean 进行迭代
     *
     * @param departTreeBeans
     */
    private void foreachNodeBean(List<DepartTreeBean> departTreeBeans) {
        //迭代一级节点
        for (DepartTreeBean departTreeBean : departTreeBeans) {
            // Nodes are added depth-first with the parent before its children, so a root A with
            // children B and C gives A, B, C; the tree shape is kept only through ID and parent
            // ID.
            Node node = new Node(departTreeBean.getID(), departTreeBean.getParentID(), departTreeBean.getName());
            // Only the node whose ID equals mDeptID is checked and becomes mSelectNode; with
            // mDeptID "123" the node "12" is not.
            if (mDeptID.equals(departTreeBean.getID())) {
                node.setChecked(true);
                mSelectNode = node;
            }
            mTypes.add(node);

            //得到非一级节点
            List<DepartTreeBean> children = departTreeBean.getChildren();
            // A null or empty children list ends the recursion for that branch.
            if (children != null && !children.isEmpty()) {
                // 如果不为空,迭代此节点
                foreachNodeBean(children);
            }
        }

    }
}
