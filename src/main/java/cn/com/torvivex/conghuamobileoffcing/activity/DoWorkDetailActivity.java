/*
 * Shows one work item fetched by the intent_id extra and, when the ReplyStatus extra is 1, lets
 * the user send a text reply. onCreate reads the extras, builds the views and calls
 * getAppealFormNet, which fills in the title and question and appends to mLayout one image row per
 * attachment and one feedback row per answer. Sending a reply posts it, clears mLayout and reloads
 * the item, then sets isReply so that leaving with Back returns RESULT_OK. The progress dialog,
 * mHandler, isStopLoad and the toolbar come from BaseListRefreshCompatActivity.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.AppealDetailBean;
import cn.com.torvivex.conghuamobileoffcing.beans.AppealImagesBean;
import cn.com.torvivex.conghuamobileoffcing.beans.FeedbackBean;
import cn.com.torvivex.conghuamobileoffcing.listener.NoDoubleClickListener;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.xlistviewrefresh.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.Call;

public class DoWorkDetailActivity extends BaseListRefreshCompatActivity {

    private TextView mAsk;
    private LinearLayout mFeedbackLayout;
    private int mSatisfaction;
    private float density;
    private LayoutInflater mInflater;
    private final int SATISFACTION = 2001;
    private final int DISSATISFIED = 2002;
    private final int REQUEST_IMAGE = 1501;
    private LinearLayout mLayout;
    private TextView mTitle;
    private final double POPUP_WIDTH_SCALE = 0.85;
    private final int IMG_SIZE = 550000;
    private String path;
    private String mSelectImgPath = "";
    private String deatil_id;
    private MyListener mListener;
    private boolean isReply = false;
    private boolean canClick = true;
    private int replyStatus; //0不需回复，1需回复
    private TextView nextReplyer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logi("详情页面onCreate");
        deatil_id = getIntent().getStringExtra("intent_id");
        // Falls back to -1 when the extra is absent, a value that shows neither the reply box nor
        // the next-replyer line.
        replyStatus = getIntent().getIntExtra("ReplyStatus", -1);
        // Display density, used later to turn dp paddings into pixels.
        density = CMOApplication.getMetrics().density;
        mInflater = LayoutInflater.from(this);
        mListener = new MyListener();
        initView();
        // The first load starts right after the views are bound.
        getAppealFormNet(deatil_id);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appeal_detail;
    }

    private void initView() {

        mLayout = (LinearLayout) findViewById(R.id.ll_all_detail);
        mTitle = (TextView)findViewById(R.id.tv_appeal_detail_title);
        mAsk = (TextView) findViewById(R.id.tv_appeal_detail_ask);
        nextReplyer = (TextView) findViewById(R.id.tv_appeal_nextreplyer);
        // The reply box and its listener are set up only for replyStatus 1, so replyLayout stays
        // null otherwise and submitFeedback can be reached only from this listener.
        if(replyStatus == 1) {
            replyLayout = (FrameLayout) findViewById(R.id.fl_appeal_reply_layout);
            replyLayout.setVisibility(View.VISIBLE);
            EditText replyView = (EditText) findViewById(R.id.et_appeal_reply);
            replyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // A hardware Enter sends both a down and an up event, and swallowing every
                    // event other than a down keeps the reply from being sent twice.
                    if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // Reads as "SEND action, or a non-null key event whose code is Enter", since
                    // && binds tighter than ||.
                    if((actionId == EditorInfo.IME_ACTION_SEND) || (keyEvent != null)&& keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER ){
                        LogUtils.logi("点击完成");
                        String feedback = replyView.getText().toString();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard through the focused view's window token before
                        // the request starts.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        submitFeedback(feedback);
                    }
                    return true;
                }
            });
        }
        getToolbarTitle().setText("我要办事");
        initListView(new XListView(this));
    }
    /**
     * Assigned only in initView, and only when replyStatus is 1.
     */
    private FrameLayout replyLayout;
    private void submitFeedback(String feedback) {
        // content is left empty in the query, so the logged path never holds the reply text. The
        // real text travels only in the POST form body, and userID and appealInfoID are sent in
        // both places.
        String params = String.format("?userID=%s&appealInfoID=%s&content=%s", MyConfig.userID, deatil_id, "");
        String path = Cmoapi.HOST_PORT.concat("/Api/OrgAppUser/SubmitWorkInfoFeedback").concat(params);
        LogUtils.logi("path =" + path);
        progressDialog.show();
        OkHttpUtils.post()
                .url(path)
                .addParams("userID", MyConfig.userID)
                .addParams("appealInfoID", deatil_id)
                .addParams("content", feedback)
            .build()
            .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.logi("onError");
                    progressDialog.dismiss();
                    Toast.makeText(DoWorkDetailActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onResponse(String response, int id) {
                    JSONObject object = JSON.parseObject(response);
                    Boolean isSuccess = object.getBoolean("IsSuccess");
                    String message = object.getString("Message");
                    // On success the dialog is left up, because getAppealFormNet shows it again
                    // and dismisses it when the reload finishes; only the failure branch dismisses
                    // it here.
                    if(isSuccess) {
                        Toast.makeText(DoWorkDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        replyLayout.setVisibility(View.GONE);
                        // Removes the rows added by the earlier load so the reload does not add
                        // them a second time.
                        mLayout.removeAllViews();
                        getAppealFormNet(deatil_id);
                        // Makes the next Back press return RESULT_OK.
                        isReply = true;

                    }
                    else {
                        progressDialog.dismiss();
                        Toast.makeText(DoWorkDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
        });
    }

    @Override
    public void onBackPressed() {
        LogUtils.logi("onBackPressed");
        isRefreshList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = true;
        // Only the first Back event (repeat count 0) is handled and consumed; repeats from a held
        // key and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            isRefreshList();
            return consume;
        } else
            consume = super.onKeyDown(keyCode, event);
        return consume;
    }
    /**
     * Both back paths end here: after a reply the caller gets RESULT_OK, otherwise the activity
     * closes with no result set.
     */
    private void isRefreshList() {
        if(isReply) {
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    private void getAppealFormNet(final String deatil_ID) {
        // isRead is always sent as 1.
        String params = String.format("?id=%s&appUserID=%s&isRead=%s", deatil_ID, MyConfig.userID, "1");
        String path = Cmoapi.HOST_PORT.concat("/Api/DoWork/GetDoWorkByID").concat(params);
        LogUtils.logi("path =" + path);
        progressDialog.show();
        OkHttpUtils.get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.logi("onError");
                        progressDialog.dismiss();
                        Toast.makeText(DoWorkDetailActivity.this, R.string.toast_con_timeout, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        isStopLoad = false;
                        AppealDetailBean detailBean = JSON.parseObject(response, AppealDetailBean.class);
                        List<AppealImagesBean> images = detailBean.getImages();
                        String ask = detailBean.getContent();
                        // Questions longer than 15 characters get a wider left padding of 15dp and
                        // 5dp on the other sides; at density 2.0 that is 30, 10, 10 and 10 pixels.
                        // Shorter text keeps the layout's own padding.
                        if(ask.length()>15) {
                            mAsk.setPadding((int)(15*density), (int)(5*density), (int)(5*density), (int)(5*density));
                        }
                            mTitle.setText(detailBean.getTitle());
                        mAsk.setText(detailBean.getContent());
                        nextReplyer.setText("下一步的答复人："+ detailBean.getFeedbackUsername());
                        if (images.size() > 0) {
                            // Each image is inflated with attach set to false and then added by
                            // addView, so every attachment becomes its own row in mLayout.
                            for (int i = 0; i < images.size(); i++) {
                                final AppealImagesBean imagesBean = images.get(i);
                                LinearLayout appealImg = (LinearLayout) mInflater.inflate(R.layout.appeal_img, mLayout, false);
                                mLayout.addView(appealImg);
                                ImageView img = (ImageView) appealImg.findViewById(R.id.iv_appeal_img);
                                // Tapping an image opens ImgDetailActivity with that image's URL
                                // under ImgPath.
                                img.setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    public void onNoDoubleClick(View v) {
                                        Intent intent = new Intent(DoWorkDetailActivity.this, ImgDetailActivity.class);
                                        intent.putExtra("ImgPath", imagesBean.Image);
                                        startActivity(intent);
                                    }
                                });
                                LogUtils.logi("图片地址 =" + imagesBean.Image);
                                Picasso.with(DoWorkDetailActivity.this).load(imagesBean.Image).into(img);
                            }
                        }
                        List<FeedbackBean> feedbackContent = detailBean.getFeedbackContent();
                        int status = detailBean.getStatus();
                        // Feedback rows are built only for status 3 or 4, and an empty list adds
                        // none.
                        if (3 == status || (4 == status && feedbackContent.size() != 0)) {
                            for (int i = 0; i < feedbackContent.size(); i++) {
                                FeedbackBean feedback = feedbackContent.get(i);
                                LinearLayout feedbackLayout = (LinearLayout) mInflater.inflate(R.layout.feedback_layout, mLayout, false);
                                initFeedbackLayout(feedbackLayout, deatil_ID, feedback);
                                mLayout.addView(feedbackLayout);
                            }
                        }
                        // The next-replyer line appears only when replyStatus is 0 and the item's
                        // OrgStatus is 1.
                        if(replyStatus == 0 && detailBean.getOrgStatus() == 1) {
                            nextReplyer.setVisibility(View.VISIBLE);
                        }
                        progressDialog.dismiss();
                    }
                });
        // Runs as soon as the request is queued, before the response arrives; onResponse then sets
        // isStopLoad back to false.
        isStopLoad = true;
    }

    /**
     * Fills one feedback row. Evaluate "0" reveals the suggestion text and, if there are images,
     * only the first one, whose string is parsed as JSON into AppealImagesBean. "1" reveals the
     * evaluate block. null or any other value makes neither visible.
     */
    private void initFeedbackLayout(LinearLayout feedbackLayout, String deatil_id, FeedbackBean feedback) {

            TextView answer = (TextView) feedbackLayout.findViewById(R.id.tv_appeal_detail_answer);
            TextView replyer1 = (TextView) feedbackLayout.findViewById(R.id.tv_appeal_answer_name1);
            LinearLayout evaluate = (LinearLayout) feedbackLayout.findViewById(R.id.ll_evaluate);
            LinearLayout suggestionLayout = (LinearLayout) feedbackLayout.findViewById(R.id.ll_appeal_detail_suggestion);
            final TextView userSuggestion = (TextView) feedbackLayout.findViewById(R.id.tv_appeal_detail_suggestion);
            String evaluate1 = feedback.getEvaluate();
            String suggestion = feedback.getSuggestion();
            answer.setText(feedback.getFeedback());
            replyer1.setText(feedback.getFeedbackName());
            if(evaluate1!=null) {
                if ("0".equals(evaluate1)) {
                    suggestionLayout.setVisibility(View.VISIBLE);
                    userSuggestion.setText(suggestion);
                    List<String> images = feedback.getImages();
                    if(images.size()>0) {
                        LinearLayout suggestionImg = (LinearLayout) feedbackLayout.findViewById(R.id.ll_appeal_detail_suggestion_img);
                        ImageView image = (ImageView) feedbackLayout.findViewById(R.id.iv_appeal_suggestion_img);
                        suggestionImg.setVisibility(View.VISIBLE);
                        final AppealImagesBean imagesBean = JSON.parseObject(images.get(0), AppealImagesBean.class);
                        Picasso.with(DoWorkDetailActivity.this).load(imagesBean.Image).into(image);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(DoWorkDetailActivity.this, ImgDetailActivity.class);
                                intent.putExtra("ImgPath", imagesBean.Image);
                                startActivity(intent);
                            }
                        });
                    }
                    }
                 else if ("1".equals(evaluate1)) {
                    evaluate.setVisibility(View.VISIBLE);
                }
            }

    }

    private class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending STOP_LOADING message so it is not handled after the activity is
        // destroyed.
        mHandler.removeMessages(STOP_LOADING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Writes detail to a fixed external-storage file using the platform default charset. The
     * FileOutputStream is opened without append, so existing contents are truncated and the file
     * keeps only the text from the last call.
     */
    public void WriteToFile1(String detail) throws Exception {

        File file =new File("/storage/emulated/0/Image.txt");
        if(!file.exists()){
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);

        byte[] bytes = detail.getBytes();
        int end = bytes.length;
        fos.write(bytes,0,end);
        fos.close();
        LogUtils.logi("文件生成");
    }

}
