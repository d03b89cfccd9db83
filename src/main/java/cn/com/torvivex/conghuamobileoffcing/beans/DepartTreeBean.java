/*
 * Department tree node that holds its own ID, its parent's ID, a name and a nested list of child
 * nodes of the same type.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.util.List;

/**
 * 部门树节点
 */
public class DepartTreeBean {

    /**
     * 部门ID
     */
    private String ID;

    /**
     * 上级部门ID
     */
    private String ParentID;

    /**
     * 部门名称
     */
    private String Name;

    /**
     * 下级部门
     */
    private List<DepartTreeBean> Children;

    /**
     * Every field starts null, including Children.
     */
    public DepartTreeBean() {
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getParentID() {
        return ParentID;
    }

    public void setParentID(String parentID) {
        ParentID = parentID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Null until set; no empty list is created, so callers must check before iterating.
     */
    public List<DepartTreeBean> getChildren() {
        return Children;
    }

    public void setChildren(List<DepartTreeBean> children) {
        Children = children;
    }
}
