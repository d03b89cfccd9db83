/*
 * Builds a tree from a flat Node list and shows it in a RecyclerView. The constructor links each
 * node to the first node whose id equals its pId, flattens the tree depth-first into mAllNodes,
 * and fills mVisibleNodes. mAllNodes keeps a fixed pre-order; mVisibleNodes is rebuilt from it
 * whenever the expand state changes. Selection is single: setSelectNode unchecks every node before
 * checking one.
 */
package cn.com.torvivex.conghuamobileoffcing.treelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torvivex.conghuamobileoffcing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的adapter:按id/父id建树,按层级缩进,
 * 点击有子节点的行展开或收起,同一时间只能勾选一个节点
 */
public class SimpleTreeRecyclerAdapter extends RecyclerView.Adapter<SimpleTreeRecyclerAdapter.NodeHolder> {

    private Context mContext;
    /**
     * 按树的先序排列的全部节点
     */
    private List<Node> mAllNodes = new ArrayList<>();
    /**
     * 当前显示的节点
     */
    private List<Node> mVisibleNodes = new ArrayList<>();
    private int mIconExpand;
    private int mIconNoExpand;
    /**
     * The node last passed to setSelectNode, or null.
     */
    private Node mSelectNode;
    /**
     * Indent per level in pixels.
     */
    private int mIndent;

    /**
     * @param recyclerView       显示树的RecyclerView
     * @param context            上下文
     * @param nodes              全部节点
     * @param defaultExpandLevel 默认展开的层级
     * @param iconExpand         展开时的图标
     * @param iconNoExpand       收起时的图标
     */
    public SimpleTreeRecyclerAdapter(RecyclerView recyclerView, Context context, List<Node> nodes,
                                     int defaultExpandLevel, int iconExpand, int iconNoExpand) {
        mContext = context;
        mIconExpand = iconExpand;
        mIconNoExpand = iconNoExpand;
        // 20dp converted to pixels; at a density of 2.0 it is 40.
        mIndent = (int) (20 * context.getResources().getDisplayMetrics().density);

        //根据父ID找到父节点,建立树
        for (Node node : nodes) {
            for (Node other : nodes) {
                // The break keeps at most one parent per node, and with duplicate ids the first in
                // list order wins. A node whose pId matches no id stays without a parent and
                // becomes a root.
                if (other != node && other.getId() != null && other.getId().equals(node.getpId())) {
                    node.setParent(other);
                    other.getChildren().add(node);
                    break;
                }
            }
        }
        // Roots are walked in input order, so mAllNodes is a pre-order listing with each subtree
        // directly after its root.
        for (Node node : nodes) {
            if (node.getParent() == null) {
                addNode(node, 0, defaultExpandLevel);
            }
        }
        refreshVisibleNodes();
    }

    private void addNode(Node node, int level, int defaultExpandLevel) {
        node.setLevel(level);
        // A node starts expanded only if its depth is below defaultExpandLevel. With 1, roots are
        // open and their children show collapsed; with 0, only roots show.
        node.setExpand(level < defaultExpandLevel);
        mAllNodes.add(node);
        for (Node child : node.getChildren()) {
            addNode(child, level + 1, defaultExpandLevel);
        }
    }

    /**
     * 只显示父节点都已展开的节点
     */
    private void refreshVisibleNodes() {
        // Rebuilt from the full pre-order list, so visible rows keep tree order.
        mVisibleNodes.clear();
        for (Node node : mAllNodes) {
            boolean visible = true;
            // Walks every ancestor, not just the parent. A collapsed node hides its whole subtree,
            // while hidden descendants keep their own expand flags for when it reopens.
            for (Node p = node.getParent(); p != null; p = p.getParent()) {
                if (!p.isExpand()) {
                    visible = false;
                    break;
                }
            }
            if (visible) {
                mVisibleNodes.add(node);
            }
        }
    }

    /**
     * 设置选中的节点,其余节点取消勾选
     * @param node 选中的节点,可为null
     */
    public void setSelectNode(Node node) {
        // Clears every node first, so at most one stays checked.
        for (Node n : mAllNodes) {
            n.setChecked(false);
        }
        if (node != null) {
            node.setChecked(true);
        }
        mSelectNode = node;
        // Full refresh, because the previously checked row may be anywhere in the list.
        notifyDataSetChanged();
    }

    /**
     * @return 选中的节点,没有时为null
     */
    public Node getSeletcNode() {
        return mSelectNode;
    }

    @Override
    public NodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tree_depart_node, parent, false);
        return new NodeHolder(view);
    }

    @Override
    public void onBindViewHolder(final NodeHolder holder, int position) {
        final Node node = mVisibleNodes.get(position);
        // Left padding is level × indent + indent/2; for an indent of 40 a level-2 row gets 100px.
        // Top and bottom padding are set to 0 and the right padding is kept.
        holder.itemView.setPadding(node.getLevel() * mIndent + mIndent / 2, 0,
                holder.itemView.getPaddingRight(), 0);
        if (node.isLeaf()) {
            // INVISIBLE rather than GONE keeps the icon's space, so leaf names line up with branch
            // names.
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(node.isExpand() ? mIconExpand : mIconNoExpand);
        }
        holder.name.setText(node.getName());
        holder.checkBox.setChecked(node.isChecked());
        // Listeners are set on each bind because holders are recycled and each closure must
        // capture the current node.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when onClick runs, so checking selects this
                // node and unchecking clears the selection.
                setSelectNode(holder.checkBox.isChecked() ? node : null);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A leaf row click always selects, even if already selected; a branch row click
                // only opens or closes, not selects.
                if (node.isLeaf()) {
                    //叶子节点点击即选中
                    setSelectNode(node);
                } else {
                    //展开或收起
                    node.setExpand(!node.isExpand());
                    refreshVisibleNodes();
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts only visible rows, so positions index mVisibleNodes, not mAllNodes.
        return mVisibleNodes.size();
    }

    /**
     * Looks up the row's three views once per inflated row.
     */
    static class NodeHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox checkBox;

        NodeHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_treeNode_icon);
            name = (TextView) itemView.findViewById(R.id.tv_treeNode_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_treeNode_select);
        }
    }
}
