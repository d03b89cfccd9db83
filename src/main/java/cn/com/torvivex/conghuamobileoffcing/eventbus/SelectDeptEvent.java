/*
 * Immutable event carrying a chosen department's ID and name.
 */
package cn.com.torvivex.conghuamobileoffcing.eventbus;

/**
 * 选择部门的事件
 */
public class SelectDeptEvent {
    private String deptID;
    private String deptName;

    public SelectDeptEvent(String deptID, String deptName) {
        this.deptID = deptID;
        this.deptName = deptName;
    }

    public String getDeptID() {
        return deptID;
    }

    public String getDeptName() {
        return deptName;
    }
}
