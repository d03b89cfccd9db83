/*
 * Base activity for screens with a toolbar. onCreate sets the subclass layout, sets up the
 * toolbar, and caches the optional subtitle views. setToolbarSubTitle shows those views later, and
 * getSubLayout returns one of them so a caller can attach a click handler.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.commom.BaseAppComActivity;

/**
 * 带toolbar的Activity基类，子类通过getLayoutId()给出布局，
 * onCreate时加载布局并初始化toolbar
 */
public abstract class BaseAppCompatActivity extends BaseAppComActivity {

    private TextView mSubTitle;
    private View mSubLayout;

    /**
     * @return 当前界面的布局ID
     */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // A layout ID of 0 skips setContentView. The lookups below still run against whatever
        // content view already exists.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // The lookups run after setContentView so they find the subclass layout's views. In a
        // layout without these IDs the fields stay null, which setToolbarSubTitle checks for.
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        mSubTitle = (TextView) findViewById(R.id.toolbar_subtitle1);
        mSubLayout = findViewById(R.id.toolbar_sublayout1);
    }

    /**
     * 设置toolbar右侧的子标题按钮文字并显示
     * @param subTitle 子标题
     */
    public void setToolbarSubTitle(String subTitle) {
        if (mSubTitle != null) {
            mSubTitle.setText(subTitle);
            mSubTitle.setVisibility(View.VISIBLE);
        }
        if (mSubLayout != null) {
            mSubLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return 子标题按钮的布局，用于设置点击事件
     */
    public View getSubLayout() {
        // Null before onCreate, or when the layout has no toolbar_sublayout1 view.
        return mSubLayout;
    }
}
