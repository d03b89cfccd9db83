/*
 * Holds one row of a guided-service listing: its key, reservation number, time and title, the
 * user's name and image, an int status, the department and community names, and an int reply
 * setting. Values are stored and read back through getters and setters without any checks.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class WorkGuideListBean {

    /**
     * ID : string,主键
     * ReservationNumber : string,预约号码
     * CreateTime : string,提交时间
     * Title : string,标题
     * UserName : string,用户名称
     * UserImage : string,用户头像地址
     * Status : number,导办状态
     * DeptName : string,业务类型名称
     * CommunityName : string,所属社区名称
     * EnableReply : number,评价提醒
     */
    private String ID;
    /**
     * A String, so a reservation number with leading zeros such as "007" keeps them, where an int
     * would hold 7.
     */
    private String ReservationNumber;
    private String CreateTime;
    private String Title;
    private String UserName;
    private String UserImage;
    /**
     * Reads 0 until it is set, and any int value is accepted.
     */
    private int Status;
    private String DeptName;
    private String CommunityName;
    /**
     * Has the same name as the field in WorkGuideDetailBean, but the two classes share no code, so
     * a value must be copied from one bean to the other explicitly.
     */
    private int EnableReply;

    public WorkGuideListBean() {
    }

    /**
     * Takes six Strings in a row before the int status, so swapping any two of them compiles but
     * stores the values in the wrong fields.
     */
    public WorkGuideListBean(String ID, String reservationNumber, String createTime, String title, String userName, String userImage, int status, String deptName, String communityName, int enableReply) {
        this.ID = ID;
        ReservationNumber = reservationNumber;
        CreateTime = createTime;
        Title = title;
        UserName = userName;
        UserImage = userImage;
        Status = status;
        DeptName = deptName;
        CommunityName = communityName;
        EnableReply = enableReply;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getReservationNumber() {
        return ReservationNumber;
    }

    public void setReservationNumber(String reservationNumber) {
        ReservationNumber = reservationNumber;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    /**
     * Returns whatever image string was stored, possibly null, without checking it.
     */
    public String getUserImage() {
        return UserImage;
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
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

    public int getEnableReply() {
        return EnableReply;
    }

    public void setEnableReply(int enableReply) {
        EnableReply = enableReply;
    }
}
