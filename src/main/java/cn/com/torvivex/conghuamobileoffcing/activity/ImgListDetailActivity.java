/*
 * Pages through a list of image paths passed in the intent, opening at the given position. When a
 * position is given and the type is 1, a delete action appears in the toolbar. After the user
 * confirms, it removes the current page from the pager adapter and posts a DeleteImgEvent with
 * that index so a subscriber can drop the same entry from its own list. The screen closes once no
 * images remain.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.adapter.ImgPagerAdapter;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;
import cn.com.torvivex.conghuamobileoffcing.eventbus.DeleteImgEvent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_img_list_detail)
public class ImgListDetailActivity extends BaseAppComActivity {

    @ViewById(R.id.vp_img_pager)
    ViewPager viewPager;

    private ImgPagerAdapter mPagerAdapter;
    List<String> mimgPaths;
    private int imgPosition;
    private int imgType;

    @AfterViews
    public void init() {
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        setToolBarTitle("查看图片");
        // The extra must be a serializable List of strings; the cast is unchecked.
        mimgPaths = (List<String>) getIntent().getSerializableExtra("imgPaths");
        // -1 means no starting position was given, and in that case delete is never offered.
        imgPosition = getIntent().getIntExtra("imgPosition", -1);
        imgType = getIntent().getIntExtra("imgType", 0);

        /**
         * 如果是删除自己内部存储的图片 则需要删除才进行删除的回调接口
         */
        if (imgPosition != -1 && imgType == 1) {
            setRightText("删除");
            getRightImgView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(ImgListDetailActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("要删除这张图片吗？");
                    builder.setNegativeButton("取消", null);
                    // TODO: 删除对应内存中的图片数据
                     builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The index is read when the user confirms, so it matches the page
                            // shown at that moment, not the starting position.
                            int currentItem = viewPager.getCurrentItem();
                            mPagerAdapter.removeData(currentItem);
                            //相应事件到主页面中进行操作总集合
                            EventBus.getDefault().post(new DeleteImgEvent(currentItem));

                            //当长度等于0 时 关闭页面
                            if (mPagerAdapter.getCount() == 0) {
                                finish();
                            }

                        }
                    });
                    builder.show();
                }
            });
        }

        // The click handler above reads mPagerAdapter only on click, so creating the adapter here
        // is early enough.
        mPagerAdapter = new ImgPagerAdapter(this);
        mPagerAdapter.setData(mimgPaths);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(imgPosition);
    }
}
