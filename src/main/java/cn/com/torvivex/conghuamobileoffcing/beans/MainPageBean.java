/*
 * Login result holding the user ID, the department's ID, name and level, a work ID, and the list
 * of menu permissions for the home page.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.util.List;

/**
 * 登录返回的用户信息及首页菜单权限
 */
public class MainPageBean {

    /**
     * 用户ID
     */
    private String ID;

    /**
     * 部门名称
     */
    private String DeptName;

    /**
     * 部门级别
     */
    private int DeptLevel;

    /**
     * 部门ID
     */
    private String DeptID;

    private String WorkID;

    /**
     * 菜单权限
     */
    private List<MenuPermission> Permissions;

    /**
     * Fields start null, and DeptLevel starts at 0, until set.
     */
    public MainPageBean() {
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public int getDeptLevel() {
        return DeptLevel;
    }

    public void setDeptLevel(int deptLevel) {
        DeptLevel = deptLevel;
    }

    public String getDeptID() {
        return DeptID;
    }

    public void setDeptID(String deptID) {
        DeptID = deptID;
    }

    public String getWorkID() {
        return WorkID;
    }

    public void setWorkID(String workID) {
        WorkID = workID;
    }

    /**
     * Null until set; no empty list is created.
     */
    public List<MenuPermission> getPermissions() {
        return Permissions;
    }

    public void setPermissions(List<MenuPermission> permissions) {
        Permissions = permissions;
    }
}
