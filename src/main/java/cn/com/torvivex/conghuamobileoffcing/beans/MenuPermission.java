/*
 * One home-page menu permission, made of a code, a display name and remarks.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

/**
 * 首页菜单权限
 */
public class MenuPermission {

    /**
     * 菜单编码
     */
    private String Code;

    /**
     * 菜单名称
     */
    private String Name;

    /**
     * 菜单说明
     */
    private String Remarks;

    /**
     * All three fields start null until set.
     */
    public MenuPermission() {
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }
}
