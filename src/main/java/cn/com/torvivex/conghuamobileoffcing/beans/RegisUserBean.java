/*
 * Describes one registered user as seven plain fields: identity, the int sex and status codes, and
 * the names of the user's department and community. The fields are filled by setters or the full
 * constructor and read back unchanged, with no validation.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class RegisUserBean {

    /**
     * ID : string,主键
     * Sex : number,性别
     * Name : string,用户名称
     * IDNum : string,身份证号
     * Status : number,用户状态
     * DeptName : string,业务类型名称
     * CommunityName : string,所属社区名称
     */
    private String ID;
    /**
     * Sex is an int code that stays 0 until it is set, and nothing restricts which values it may
     * hold.
     */
    private int Sex;
    private String Name;
    /**
     * Kept as a String, so every character of the number, including any letter, is stored exactly
     * as given rather than parsed.
     */
    private String IDNum;
    private int Status;
    private String DeptName;
    private String CommunityName;

    public RegisUserBean() {
    }

    /**
     * Mixes two ints (sex, status) with five Strings. Swapping any two same-typed arguments
     * compiles but stores the values under the wrong fields.
     */
    public RegisUserBean(String ID, int sex, String name, String IDNum, int status, String deptName, String communityName) {
        this.ID = ID;
        Sex = sex;
        Name = name;
        this.IDNum = IDNum;
        Status = status;
        DeptName = deptName;
        CommunityName = communityName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIDNum() {
        return IDNum;
    }

    public void setIDNum(String IDNum) {
        this.IDNum = IDNum;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public String getCommunityName() {
        return CommunityName;
    }

    public void setCommunityName(String communityName) {
        CommunityName = communityName;
    }
}
