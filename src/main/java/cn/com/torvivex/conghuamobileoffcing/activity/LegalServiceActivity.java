/*
 * Shows the logged-in lawyer's profile header and a paged, pull-to-refresh list of that user's
 * legal questions, with a dialog that flips each question between public and not public. init
 * wires the adapter and refresh layout, then fires two independent GET requests: one for the
 * lawyer header and one for the first page of questions. getQuestionList is the single loader for
 * all list changes: load-more appends the next page, while pull-to-refresh and RefreshListEvent
 * reset mCurPage to 1 and set isPullRefresh so the response replaces the data instead. The page
 * counter, total count and refresh flag are shared state that every request path reads or changes.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.LegalQuestionAdapter;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.LawyerInfoBean;
import cn.com.torvivex.conghuamobileoffcing.beans.LegalQuestionInfoBean;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.commom.Constants;
import cn.com.torvivex.conghuamobileoffcing.eventbus.RefreshListEvent;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <p>Title: 法律服务-律师界面</p>
 * <p>Description: LegalServiceActivity</p>
 */
@EActivity(R.layout.activity_legal_service)
public class LegalServiceActivity extends BaseAppComActivity {

    @ViewById(R.id.ll_legal_list)
    RecyclerView mList;

    @ViewById(R.id.sr_legal_list)
    SwipeRefreshLayout mRefreshLayout;

    @ViewById(R.id.ci_legal_userImg)
    CircleImageView mUserImg;

    @ViewById(R.id.tv_lgeal_userName)
    TextView mUserName;

    private LegalQuestionAdapter mAdapter;

    /**
     * One-based page number sent with each list request; loadMore moves it forward, rolls it back
     * past the last page, and both refresh paths reset it to 1.
     */
    private int mCurPage = 1;
    /**
     * TotalCount from the most recent successful list response, which loadMore uses to decide
     * whether another page exists; it is 0 until the first response arrives.
     */
    private int mTotalCount;

    /**
     * REFRESH is the message code the pull-to-refresh listener posts to mHandler, and REFRESH_TIME
     * is that message's delay in milliseconds.
     */
    protected int REFRESH = 650000;
    protected int REFRESH_TIME = 1500;
    /**
     * When true, the next successful list response replaces the adapter data and stops the spinner
     * instead of appending; the response handler clears it again.
     */
    private boolean isPullRefresh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so RefreshListEvent reloads only reach a
        // live activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs after the annotated views are bound, so mList and mRefreshLayout are non-null here; the
     * adapter is fully configured before it is attached, and the data requests are sent last.
     */
    @AfterViews
    void init() {
        mAdapter = new LegalQuestionAdapter(R.layout.item_legal_question,this);
        // Fires when the user scrolls to the end of mList; the adapter then waits for
        // loadMoreComplete or loadMoreEnd from the list response.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        },mList);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LegalQuestionInfoBean item = mAdapter.getItem(position);
                Intent intent = new Intent(LegalServiceActivity.this, LegalConsultingDetailActivity_.class);
                // The detail screen receives the question's ID and a tag of 0.
                intent.putExtra("intent_id", item.getID());
                intent.putExtra("intent_tag",0);
                startActivity(intent);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                LegalQuestionInfoBean item = mAdapter.getItem(position);
                final String id = item.getID();
                String message = "";
                // Sends the opposite of the current flag: 0 asks to publish and sends 1, 1 asks to
                // unpublish and sends 0; any other value leaves the message empty and resends the
                // same value.
                int isPublic = item.getIsPublic();
                if (isPublic == 0) {
                    message = "是否公开当前咨询";
                    isPublic = 1;
                } else if (isPublic == 1) {
                    message = "是否取消公开当前咨询";
                    isPublic = 0;
                }
                // Copied into a final local so the dialog's click listener can capture it.
                final int publicAdvice = isPublic;

                AlertDialog.Builder builder = new AlertDialog.Builder(LegalServiceActivity.this);
                builder.setMessage(message);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The server call is made only on confirm; the negative button just
                        // dismisses the dialog.
                        publicLegalAdvice(id, publicAdvice, position);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(new LinearLayoutManager(this));

        // Places the refresh spinner's end position 24dp from the top, converted to pixels for the
        // current screen density.
        mRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.setRefreshing(true);
                // The reload is not started here; mHandler runs it after REFRESH_TIME (1500 ms)
                // while the spinner keeps showing.
                mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
            }
        });

        getLawyerInfo();
        getQuestionList();
    }

    /**
     * 获取律师数据
     */
    private void getLawyerInfo() {
        // The lawyer record is looked up by the logged-in MyConfig.userID.
        String getLawyerInfoParams = String.format(Cmoapi.GET_LAWYER_INFO_PARAMS,MyConfig.userID);
        String path = Cmoapi.HOST_PORT.concat(Cmoapi.GET_LAWYER_INFO).concat(getLawyerInfoParams);
        LogUtils.logi("path =" + path);
        OkHttpUtils
                .get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError =" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("response =" + response);
                        LawyerInfoBean lawyerInfoBean = JSONObject.parseObject(response,LawyerInfoBean.class);
                        mUserName.setText(lawyerInfoBean.Name);
                        // The avatar is loaded only when HeadImg is non-empty, so the layout's
                        // default image stays otherwise.
                        if(!TextUtils.isEmpty(lawyerInfoBean.HeadImg)){
                            Picasso.with(LegalServiceActivity.this).load(lawyerInfoBean.HeadImg).into(mUserImg);
                        }

                    }
                });
    }
    /**
     * 获取我的法律咨询列表
     */
    private void getQuestionList() {
        // The query carries the current page and the user ID, so the same method serves the first
        // page, later pages and refreshes.
        String params = String.format(Cmoapi.GET_LEGAL_QUESTION_LIST_PARAMS, mCurPage, MyConfig.userID);
        String path = Cmoapi.HOST_PORT.concat(Cmoapi.GET_LEGAL_QUESTION_LIST).concat(params);
        LogUtils.logi("path =" + path);
        OkHttpUtils
                .get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError =" + e.toString());
                        Toast.makeText(LegalServiceActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                        loadFailed();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("response =" + response);
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                        if (isSuccess) {
                            // TotalCount counts all questions on the server, not just this page,
                            // and lstLegalQuestionInfo holds this page's items as a JSON array.
                            mTotalCount = jsonObject.getInteger("TotalCount");
                            String jsonArray = jsonObject.getString("lstLegalQuestionInfo");
                            List<LegalQuestionInfoBean> legalQuestionInfoBeen = JSONObject.parseArray(jsonArray,LegalQuestionInfoBean.class);
                            if (isPullRefresh) {
                                mAdapter.setNewData(legalQuestionInfoBeen);
                                isPullRefresh = false;
                                mRefreshLayout.setRefreshing(false);
                            } else {
                                mAdapter.addData(legalQuestionInfoBeen);
                            }
                            // The adapter's item count less one is compared with the server total:
                            // below it keeps load-more enabled, otherwise loadMoreEnd stops
                            // further load-more requests.
                            int mCurrentCounter = mAdapter.getItemCount() - 1;
                            if (mCurrentCounter < mTotalCount) {
                                mAdapter.loadMoreComplete();
                            } else {
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            // On failure the server's Message is toasted and the list is left
                            // unchanged; the refresh or load-more ends as failed.
                            String message = jsonObject.getString("Message");
                            Toast.makeText(LegalServiceActivity.this, message, Toast.LENGTH_SHORT).show();
                            loadFailed();
                        }
                    }
                });
    }

    /**
     * A failed list request: a refresh stops its spinner and the page counter goes back to the
     * pages the list still shows (rows plus the load-more row, 10 a page); a load-more undoes its
     * increment and its row offers a retry.
     */
    private void loadFailed() {
        if (isPullRefresh) {
            isPullRefresh = false;
            mCurPage = (mAdapter.getItemCount() + 8) / 10;
            mRefreshLayout.setRefreshing(false);
        } else {
            mCurPage -= 1;
            mAdapter.loadMoreFail();
        }
    }

    /**
     * 公开法律咨询
     */
    private void publicLegalAdvice(String legalAdviceId, int isPublic, final int position) {
        String params = String.format(Cmoapi.PUBLIC_LEGAL_ADVICE_PARAMS, legalAdviceId, isPublic);
        String path = Cmoapi.HOST_PORT.concat(Cmoapi.PUBLIC_LEGAL_ADVICE).concat(params);
        LogUtils.logi("path =" + path);
        final int finalIsPublic = isPublic;
        OkHttpUtils
                .get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError =" + e.toString() );
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logi("response =" + response);
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                        if (isSuccess) {
                            Toast.makeText(LegalServiceActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            // Only after the server confirms is the local item updated, at the
                            // position captured when the dialog opened.
                            mAdapter.setPublic(position, finalIsPublic);
                        }
                    }
                });
    }

    /**
     * Counts pages of 10 and fetches only if the incremented page exists; e.g. TotalCount 25 gives
     * 25/10+1 = 3 pages, so page 3 loads and page 4 does not, while TotalCount 20 gives exactly 2
     * pages.
     */
    private void loadMore() {
        mCurPage += 1;
        if ((mTotalCount % 10 != 0 && mTotalCount / 10 + 1 >= mCurPage) ||
                (mTotalCount % 10 == 0 && mTotalCount / 10 >= mCurPage)) {
            getQuestionList();
        } else {
            // Undoes the increment so the counter still names the last loaded page.
            mCurPage -= 1;
            Toast.makeText(getApplicationContext(),R.string.toast_lastpage,Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.iv_toolbar_return)
    public void finishPage() {finish();}

    @Click(R.id.tv_return_workplan)
    public void toWorkPlan() {
        Intent intent = new Intent(this, WorkPlanActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.tv_return_workrecord)
    public void toWorkRecord() {
        Intent intent = new Intent(this, WorkRecordActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.ll_act_myuserinfo)
    public void toUserInfo() {
        Intent intent = new Intent(this, LawyerInfoDataActivity_.class);
        startActivity(intent);
    }

    @Subscribe
    public void onRefreshEvent(RefreshListEvent event) {
        // Only events whose targetType is QUESTION_LIST_REFRESH_EVENT reload the list; the reload
        // starts from page 1 and replaces the data, like a pull-to-refresh.
        if (event.targetType == Constants.QUESTION_LIST_REFRESH_EVENT) {
            isPullRefresh = true;
            mCurPage = 1;
            getQuestionList();
        }
    }

    /**
     * Receives the delayed REFRESH message from the pull-to-refresh listener and ignores every
     * other message code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH) {
                isPullRefresh = true;
                mCurPage = 1;
                getQuestionList();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
