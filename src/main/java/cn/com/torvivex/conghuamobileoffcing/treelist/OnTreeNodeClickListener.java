/*
 * Callback that receives a clicked tree Node together with its position.
 */
package cn.com.torvivex.conghuamobileoffcing.treelist;

/**
 * 树节点点击监听事件
 */
public interface OnTreeNodeClickListener {
    void onClick(Node node, int position);
}
