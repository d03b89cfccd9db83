/*
 * Named option with an int selection flag, used for a work type or a work area.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

/**
 * 工作类型/工作区域
 */
public class WorkRecordTypeBean {

    private String ID;

    private String Name;

    /**
     * 是否选中,1为选中
     */
    private int IsSelect;

    /**
     * IsSelect starts at 0, which is not the selected value 1.
     */
    public WorkRecordTypeBean() {
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Compare with 1; any other value counts as not selected.
     */
    public int getIsSelect() {
        return IsSelect;
    }

    public void setIsSelect(int isSelect) {
        IsSelect = isSelect;
    }
}
