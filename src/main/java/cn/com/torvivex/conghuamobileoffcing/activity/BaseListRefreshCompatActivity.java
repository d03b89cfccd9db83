package cn.com.torvivex.conghuamobileoffcing.activity;

import cn.com.torvivex.xlistviewrefresh.BaseListRefreshActivity;

/**
 * 带toolbar的下拉刷新、上拉加载Activity基类,
 * 子类通过getLayoutId()给出含toolbar的布局
 */
public abstract class BaseListRefreshCompatActivity extends BaseListRefreshActivity {
}
