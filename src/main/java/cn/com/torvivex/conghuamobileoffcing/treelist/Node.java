/*
 * Tree node with an ID, a parent ID and a name. Package-internal setters let the tree adapter fill
 * in the parent link, the depth and the children list. The expand and check flags are public state
 * that the adapter toggles.
 */
package cn.com.torvivex.conghuamobileoffcing.treelist;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点
 */
public class Node {

    private String id;
    /**
     * 父节点ID
     */
    private String pId;
    private String name;
    /**
     * 层级,根节点为0
     */
    private int level;
    /**
     * Both flags start false, so a new node is collapsed and unchecked.
     */
    private boolean isExpand = false;
    private boolean isChecked = false;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public Node(String id, String pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Package-private, so only tree code in this package assigns depth.
     */
    void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public Node getParent() {
        return parent;
    }

    /**
     * Package-private. The adapter sets this when it matches a node's pId to another node's id.
     */
    void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * Returns the live list, which the adapter appends to while building the tree.
     */
    public List<Node> getChildren() {
        return children;
    }

    /**
     * @return 没有子节点时为叶子节点
     */
    public boolean isLeaf() {
        // A node is a leaf until the adapter adds children, so every node is a leaf before the
        // tree is built.
        return children.isEmpty();
    }
}
