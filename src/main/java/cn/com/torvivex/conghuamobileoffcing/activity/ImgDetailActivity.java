/*
 * Shows one image full screen: the path from the ImgPath extra is loaded by Picasso into a
 * zoomable PhotoView. getLayoutId supplies the layout to the base activity, and initViews must run
 * before the load so that mPhotoView is set.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import cn.com.torvivex.conghuamobileoffcing.R;

import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片详情 （全屏查看)
 */
public class ImgDetailActivity extends BaseAppCompatActivity {

    private PhotoView mPhotoView;
    private LinearLayout mDetailTop;
    private boolean isActionBarShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ImgPath = getIntent().getStringExtra("ImgPath");
        Log.i("===", "ImgPath =" + ImgPath);

        initViews();

        // The load runs asynchronously and fills the view once the image arrives.
        Picasso.with(this)
                .load(ImgPath)
                .into(mPhotoView);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }


    private void initViews() {
        mPhotoView = (PhotoView) findViewById(R.id.pv_img);
        //设置title
        getToolbarTitle().setText("查看图片");
    }


}
